/*
 * Runs the launch screen. It loads ad ids and ads, then decides whether to request a fresh
 * navigate advertisement from the API, reuse a JSON copy cached in preferences, or apply none.
 * That choice is steered by remote config values compared against counters saved in preferences.
 * In parallel a countdown, or an 800 ms delay when offline, opens HomeActivity and finishes this
 * screen. Flags set by the ad preload listener, the remote config listener and its timeout are
 * shared across these callbacks, and the cache is written only after the lookup in
 * fetchCountryForAd answers for a non-null ad.
 */
package com.FenleVan.VideoMakerSlideshow.ui.activity;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.ImageView;

import bazooka.ads.PreloadListener;

import butterknife.BindView;

import lansatix.util.DeviceUtils;
import lansatix.util.Logger;
import lansatix.util.PreferenceUtils;
import lansatix.util.WorkQueue;

import com.FenleVan.VideoMakerSlideshow.BaseActivity;
import com.FenleVan.VideoMakerSlideshow.ads.AdIds;
import com.FenleVan.VideoMakerSlideshow.config.DefaultSettings;
import com.privoza.analytics.AudioFileManager;
import com.privoza.analytics.RemoteConfigKeys;
import com.privoza.analytics.UiHandler;
import com.privoza.networklibs.core.model.Advertisement;
import com.privoza.networklibs.core.model.Data;
import com.privoza.networklibs.core.network.NetResponse;
import com.privoza.networklibs.core.network.NetworkCallback;
import com.privoza.networklibs.core.network.NetworkError;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.videomaker.photos.music.videoeditor.slideshow.R;
import com.wang.avi.AVLoadingIndicatorView;

import ads.AdManager;
import adconfig.AdTimer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoadingActivity extends BaseActivity {

    @BindView(R.id.image_splash_image)
    ImageView imageSlash;
    @BindView(R.id.aviLoadingMenu)
    AVLoadingIndicatorView loading;

    /**
     * Held so the tick callback can cancel the countdown once it has navigated early.
     */
    private CountDownTimer splashTimer = null;
    /**
     * facebookStackLoaded is set by the preload listener and polled on each tick; menuOpened is
     * set when HomeActivity starts; timedOut and remoteConfigFetched decide whether the remote
     * config result or the timeout handles the cached ad.
     */
    private boolean facebookStackLoaded = false, menuOpened = false, timedOut = false, remoteConfigFetched = false;

    private AudioFileManager remoteConfigProvider;
    @Override
    protected void beforeSetContentView() {
        hideTitleBar(this);
        enterImmersiveMode(this);
    }

    @Override
    protected void initViews() {
        scaleViewToWidth(imageSlash, 275, 206);
    }
    /**
     * Remote value of VIDEO_MAKER_REQUEST_NAVIGATE_AD once fetched. It starts at 1, the same as
     * the default of the saved counter, and a successful requestNavigateAd saves it as the new
     * counter.
     */
    private int navigateAdRequestValue = 1;
    private UiHandler taskRunner;
    @Override
    protected void initData() {
        AdIds.loadIds(this);
        taskRunner = UiHandler.create();
        remoteConfigProvider = AudioFileManager.getInstance(this);
        //set timer ad
        AdTimer.getInstance().setTotalMillis(getTimerShowFullValue());
        AdManager.getInstance().loadInterstitialAd(this);

        // The listener only records the outcome; navigation waits for a timer tick to read
        // facebookStackLoaded.
        initAds(new PreloadListener() {
            @Override
            public void onAdsLoaded() {
                Logger.log("LoadingActivity1", "OnFacebookStackLoadListener > onLoaded");
                facebookStackLoaded = true;
            }
            @Override
            public void onAdsFailed() {
                Logger.log("LoadingActivity1", "OnFacebookStackLoadListener > onFailed");
                facebookStackLoaded = false;
            }
        });
        showDefaultInterstitial();
        // FIRST_OPEN_APP defaults to true and is read once here, then passed down the navigation
        // path.
        boolean isShowFullAds = PreferenceUtils.getBoolean("FIRST_OPEN_APP", true);
        // Online, the countdown may end early once ads load; offline, navigation simply follows
        // after 800 ms.
        if (DeviceUtils.isNetworkAvailable(this))
            startSplashTimer(isShowFullAds);
        else {
            WorkQueue.getInstance().postDelayed(() -> onSplashDone(isShowFullAds), 800);
        }
    }
    private void onSplashDone(boolean isShowFullAds) {
        navigateToMenu(isShowFullAds);
    }

    /**
     * Checks facebookStackLoaded every 500 ms for up to 3.5 s; onFinish then navigates without
     * waiting any longer.
     */
    private void startSplashTimer(boolean isShowFullAds) {
        splashTimer = new CountDownTimer(3500, 500) {
            @Override
            public void onTick(long l) {
                Logger.log("LoadingActivity1", "TIMER STICK: => " + facebookStackLoaded);
                // menuOpened keeps a later tick from navigating a second time once the menu has
                // started.
                if (facebookStackLoaded && !menuOpened) {
                    runOnUiThread(() -> {
                        // Cancelling stops further ticks and onFinish after the early navigation.
                        if (splashTimer != null) splashTimer.cancel();
                        navigateToMenu(isShowFullAds);
                    });
                }
            }

            @Override
            public void onFinish() {
                Logger.log("LoadingActivity1", "TIMER STICK: DONE => ");
                // Navigates unless the ad stack loaded and the menu is already open.
                if (!facebookStackLoaded || !menuOpened) {
                    runOnUiThread(() -> navigateToMenu(isShowFullAds));
                }
            }
        };
        splashTimer.start();
    }

    /**
     * Passes the negation onward: with FIRST_OPEN_APP at its default true, HomeActivity receives
     * false for IS_SHOW_FULL_DIALOG_MY_ADS.
     */
    private void navigateToMenu(boolean isShowFullAds) {
        startHomeActivity(!isShowFullAds);
    }

    private void startHomeActivity(boolean isShowFullAds) {
        Logger.log("LoadingActivity1", "gotoMenuScreen >>");
        // Set before startActivity so any tick that runs afterwards sees it.
        menuOpened = true;
        Intent i = new Intent(LoadingActivity.this, HomeActivity.class);
        i.putExtra("IS_SHOW_FULL_DIALOG_MY_ADS", isShowFullAds);
        startActivity(i);
        this.finish();
    }

    /**
     * Back presses are ignored so the launch sequence cannot be interrupted.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_loading;
    }

    @Override
    protected void onDestroy() {
        if (loading != null) loading.hide();
        super.onDestroy();
    }

    /**
     * With no cached JSON, it resets the saved counter to 1 and requests an ad when online, or
     * applies none when offline. With a cached copy, it first checks remote config to learn
     * whether the cache must be replaced.
     */
    private void showDefaultInterstitial() {
        if (TextUtils.isEmpty(getCachedNavigateAd())) {
            if (DeviceUtils.isNetworkAvailable(this)) {
                saveNavigateAdCounter(1);
                requestNavigateAd();
            }
            else {
                applyAdvertisement(null);
            }
        } else {
            fetchRemoteConfig();
        }

    }
    private void fetchRemoteConfig() {
        timedOut = false;
        remoteConfigFetched = false;
        // Counter saved when the cached ad was last fetched; a different remote value means the
        // cache gets replaced.
        final int lastChanged = getNavigateAdCounter();
        Logger.log("LoadingActivity1", "LAST CHANGED: " + lastChanged);

        final FirebaseRemoteConfig remoteConfig = remoteConfigProvider.fetchRemoteConfig(false, DefaultSettings.getDefaults());
        // Bound to the activity, so the listener is dropped when the activity stops.
        remoteConfig.fetch(RemoteConfigKeys.cacheExpiration)
                .addOnCompleteListener(this, (task) -> {
                    // The timeout has already fallen back to the cache, so a late result is
                    // ignored.
                    if (timedOut) return;
                    remoteConfigFetched = true;
                    // Activation happens before the success check, so values are read from
                    // whatever config is active.
                    remoteConfig.activateFetched();
                    if (task.isSuccessful()) {
                        navigateAdRequestValue = (int) remoteConfig.getLong("VIDEO_MAKER_REQUEST_NAVIGATE_AD");
                        int timerShowFullChange = (int) remoteConfig.getLong("VIDEO_MAKER_TIMER_SHOW_FULL");
                        Logger.log("LoadingActivity1", "TIMES CHANGED: " + navigateAdRequestValue);
                        Logger.log("LoadingActivity1", "timerShowFullChange: " + timerShowFullChange);
                        // 20000 equals the default interval and 0 is skipped too, so only other
                        // values are applied and persisted. For example, 30000 sets AdTimer to
                        // 30000 and is restored at the next launch, while 20000 leaves any earlier
                        // saved value in place.
                        if (timerShowFullChange != 20000 &&
                                timerShowFullChange != 0) {
                            Logger.log("LoadingActivity1", ">> TIMER Full Changed");
                            AdTimer.getInstance().setTotalMillis(timerShowFullChange);
                            saveTimerShowFullValue(timerShowFullChange);
                        }
                        // Example: saved counter 1 and remote value 2 trigger a new request, whose
                        // success saves 2, so the next launch with remote 2 reads the cache.
                        if (navigateAdRequestValue != lastChanged) {
                            Logger.log("LoadingActivity1", ">> REQUEST NEW...");
                            requestNavigateAd();
                        } else loadCachedNavigateAd();

                    } else {
                        Logger.log("LoadingActivity1", "Task UNSUCCESSFUL: ");
                        loadCachedNavigateAd();
                    }
                });
        // If onFetchTimeout runs before the listener, it marks timedOut and loads the cached ad;
        // if it runs after, it only clears timedOut.
        taskRunner.start(this::onFetchTimeout);
    }
    private void onFetchTimeout() {
        if (!remoteConfigFetched) {
            timedOut = true;
            Logger.log("LoadingActivity1", "TIMES OUT");
            loadCachedNavigateAd();
        }
        else timedOut = false;
    }
    /**
     * On a response with a non-null ad, the body is stored as the ad's local value, the ad goes to
     * AdManager and its JSON is cached. On failure AdManager gets null and nothing is written, so
     * any earlier cached JSON stays as it was.
     */
    private void fetchCountryForAd(Advertisement ad) {
        getApiService().getLocalISO("https://ipinfo.io/country").enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (ad != null) {
                    ad.setLocal(response.body());
                    AdManager.getInstance().setAdvertisement(ad);
                    String adJson = new Gson().toJson(ad);
                    cacheNavigateAd(adJson);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                AdManager.getInstance().setAdvertisement(null);// FALLBACK LOCAL = NULL
            }
        });
    }

    /**
     * Success applies the ad, starts the lookup that caches it and saves navigateAdRequestValue as
     * the counter. Failure applies none and leaves the counter unchanged.
     */
    private void requestNavigateAd() {
        Logger.log("LoadingActivity1", "requestNavigateAd...");
        getApiService().getNavigateAds(getPackageName()).enqueue(new NetworkCallback() {
            @Override
            public void onSuccess(Object data) {
                handleNavigateAd((NetResponse) data);
            }

            // The ad taken from the response may be null; applyAdvertisement still receives it and
            // the lookup callback then skips caching.
            public void handleNavigateAd(NetResponse<Data> data) {
                Advertisement advertisement = data.getData().getAdvertisement();
                applyAdvertisement(advertisement);
                // fetch local country
                fetchCountryForAd(advertisement);
                saveNavigateAdCounter(navigateAdRequestValue);
            }

            @Override
            public void onFailed(NetworkError data) {
                Logger.log("LoadingActivity1", "GET FAILED: " + data.getMessage());
                applyAdvertisement(null);
            }
        });
    }

    /**
     * The ad is stored as Gson JSON; an empty string means no ad is cached.
     */
    private void cacheNavigateAd(String adStr) {
        PreferenceUtils.putString("CACHE_NAVIGATE_APP", adStr);
    }

    private String getCachedNavigateAd() {
        return PreferenceUtils.getString("CACHE_NAVIGATE_APP", "");
    }

    /**
     * Defaults to 1, the same value navigateAdRequestValue starts with.
     */
    private int getNavigateAdCounter() {
        return PreferenceUtils.getInt("RELOAD_NAVIGATE_AD", 1);
    }

    private void saveNavigateAdCounter(int value) {
        PreferenceUtils.putInt("RELOAD_NAVIGATE_AD", value);
    }

    private void saveTimerShowFullValue(int value) {
        PreferenceUtils.putInt("RELOAD_TIMER_SHOW_FULL_AD", value);
    }

    /**
     * 20000 is also the value the remote config check treats as unchanged.
     */
    private int getTimerShowFullValue() {
        return PreferenceUtils.getInt("RELOAD_TIMER_SHOW_FULL_AD", 20000);
    }

    /**
     * Fallback used on fetch failure, on timeout or when the counter is unchanged. An empty cache
     * leads to a request when online or to no ad when offline; otherwise the cached JSON is parsed
     * and applied.
     */
    private void loadCachedNavigateAd() {
        String cachedJson = getCachedNavigateAd();
        if (TextUtils.isEmpty(cachedJson)) {
            if (DeviceUtils.isNetworkAvailable(this))
                requestNavigateAd();
            else
                applyAdvertisement(null);
        } else {
            Logger.log("LoadingActivity1", "LOAD [NAVIGATE AD] FROM CACHED");
            // fromJson may yield null, so only the log is guarded and applyAdvertisement receives
            // whatever was parsed.
            Advertisement advertisement = new Gson().fromJson(cachedJson, Advertisement.class);
            if (advertisement != null) {
                Logger.log("LoadingActivity1", "LOCAL CACHED: " + advertisement.getLocal());
            }
            applyAdvertisement(advertisement);
        }
    }
}
