/*
 * Common parent for the app's activities. onCreate runs a fixed template: an optional pre-layout
 * hook, the layout from getLayoutId, view binding, then initViews, initData and afterInit, so
 * subclasses only fill those hooks. initAds fills AdIds, builds AdMob and Facebook key sets, hands
 * them to the shared AdManager and shows an interstitial. applyAdvertisement can later replace the
 * Facebook keys with remote values. One lazily created progress dialog is shared by showProgress
 * and hideProgress, and a flag set by enterImmersiveMode makes the fullscreen flags return each
 * time the window regains focus.
 */
package com.FenleVan.VideoMakerSlideshow;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import ads.AdManager;
import ads.AdmobKeys;
import ads.FacebookKeys;
import ads.KeyAdParameter;

import bazooka.ads.PreloadListener;
import bazooka.admob.AdMobManager;
import bazooka.admob.MobileAdsInitializer;

import butterknife.ButterKnife;

import lansatix.util.DeviceUtils;
import lansatix.util.Logger;
import lansatix.util.PreferenceUtils;

import com.FenleVan.VideoMakerSlideshow.ads.AdIds;
import com.FenleVan.VideoMakerSlideshow.util.AlarmScheduler;
import com.FenleVan.VideoMakerSlideshow.util.PermissionRequester;
import com.privoza.analytics.GoogleAnalyticsTracker;
import com.privoza.networklibs.core.ApiService;
import com.privoza.networklibs.core.model.Advertisement;
import com.privoza.networklibs.core.network.RestClient;
import com.videomaker.photos.music.videoeditor.slideshow.R;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Set once by enterImmersiveMode and never cleared, so every later focus gain in
     * onWindowFocusChanged reapplies the fullscreen flags.
     */
    private boolean immersiveRequested = false;

    /**
     * Sets the window's fullscreen flag and the decor view's hide-navigation and immersive-sticky
     * flags on the given activity, and records the request so it can be repeated.
     */
    protected void enterImmersiveMode(Activity activity) {
        this.immersiveRequested = true;
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        hideSystemUi(activity.getWindow().getDecorView());
    }

    /**
     * Window features must be requested before content is set, so call this from
     * beforeSetContentView rather than after onCreate has run.
     */
    protected void hideTitleBar(Activity activity) {
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Uses request code 102 and routes the outcome to onPermissionResult, which does nothing
     * unless a subclass overrides it.
     */
    public void requestStoragePermission() {
        PermissionRequester.requestStoragePermission(this, 102, this::onPermissionResult);
    }

    public void onPermissionResult() {

    }

    /**
     * Null is ignored. The fragment's canonical class name is its tag, and an
     * IllegalStateException from showing (for example after the state was saved) is printed and
     * swallowed, so the dialog simply does not appear.
     */
    public void showDialogFragment(DialogFragment dialogFragment) {
        if (dialogFragment == null) {
            return;
        }
        try {
            dialogFragment.show(getSupportFragmentManager(), dialogFragment.getClass().getCanonicalName());
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }


    private void hideSystemUi(View decor) {
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
        );
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Only reapplies when focus is gained and immersive mode was asked for earlier, so
        // activities that never call enterImmersiveMode keep their normal system bars.
        if (hasFocus && immersiveRequested) {
            enterImmersiveMode(this);
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Order matters: AdIds is filled first, because the non-test branches below read its fields,
     * and the keys and enabled flags are set before the SDK is initialised and the interstitial is
     * shown.
     */
    protected void initAds(PreloadListener preloadListener) {
        AdIds.loadIds(this);

        AdManager.releaseAds();
        AdManager.getInstance().setTestMode(false);
        AdManager.getInstance().setFeatureEnabled(true);
        AdMobManager.getInstance().setTestMode(true);

        //Initialise Admob Keys
        AdmobKeys admobKeys = new AdmobKeys();
        // The test-mode branch uses fixed key strings, and the other branch uses the values held
        // in AdIds.
        if (AdManager.getInstance().isTestMode()) {
            admobKeys.setBannerKey("ca-app-pub-3940256099942544/6300978111");
            admobKeys.setFullKey("ca-app-pub-3940256099942544/1033173712");
            admobKeys.setAdvancedKey("ca-app-pub-3940256099942544/2247696110");
            admobKeys.setNativeKey("ca-app-pub-3940256099942544/5224354917");
        } else {
            admobKeys.setBannerKey(AdIds.admobBannerId);
            admobKeys.setFullKey(AdIds.admobFullId);
            admobKeys.setAdvancedKey(AdIds.admobNativeId);
            admobKeys.setNativeKey(AdIds.admobRewardedId);
        }

        //Initialise FaceBook Ad Unit Key
        FacebookKeys facebookKeys = new FacebookKeys();
        if (AdManager.getInstance().isTestMode()) {
            facebookKeys.setBannerKey("YOUR_PLACEMENT_ID");
            facebookKeys.setFullKey("YOUR_PLACEMENT_ID");
            facebookKeys.setAdvancedKey("YOUR_PLACEMENT_ID");
            facebookKeys.setNativeKey("YOUR_PLACEMENT_ID");
            facebookKeys.setBannerNativeKey("YOUR_PLACEMENT_ID");
        } else {
            facebookKeys.setBannerKey(AdIds.facebookBannerId);
            facebookKeys.setFullKey(AdIds.facebookFullId);
            facebookKeys.setAdvancedKey(AdIds.facebookNativeId);
            facebookKeys.setNativeKey(AdIds.facebookRewardedId);
            facebookKeys.setBannerNativeKey(AdIds.facebookNativeBannerId);
        }
        // Both key sets travel together in one KeyAdParameter, which applyAdvertisement later
        // reads back and replaces.
        AdManager.getInstance().setKeys(new KeyAdParameter(admobKeys, facebookKeys));
        AdManager.getInstance().setBannerEnabled(true);
        AdManager.getInstance().setNativeEnabled(true);
        AdManager.getInstance().setInterstitialEnabled(true);

        //Init the admob SDK
        if (AdManager.getInstance().isTestMode()) {
            // The SDK app ID follows the same test-mode choice as the unit keys above.
            MobileAdsInitializer.initialize(this, "ca-app-pub-3940256099942544~3347511713");
        } else {
            MobileAdsInitializer.initialize(this, AdIds.admobAppId);
        }

        //Show the full screen Ad
        showInterstitialAd(preloadListener);
    }

    /**
     * Shows the Facebook interstitial, with the preload listener when one is given and without one
     * when it is null.
     */
    private void showInterstitialAd(PreloadListener preloadListener) {
        if (preloadListener != null) {
            AdManager.getInstance().showFacebookAdWithListener(this, 3, preloadListener);
        } else {
            AdManager.getInstance().showFacebookAd(this, 3);
        }
    }

    private void showDefaultInterstitial() {
        AdManager.getInstance().showAdmobAd(this, 3);
    }


    /**
     * The advertisement is stored even when null. A null value then does nothing more, since both
     * later blocks require it to be non-null.
     */
    protected void applyAdvertisement(Advertisement advertisement) {
        AdManager.getInstance().setAdvertisement(advertisement);
        // A non-Facebook advertisement triggers an immediate AdMob interstitial.
        if (advertisement != null && !advertisement.isFacebook()) {
            showDefaultInterstitial();
        }
        // Remote key overrides are applied only outside test mode, so test keys are never
        // replaced.
        if (advertisement != null && !AdManager.getInstance().isTestMode()) {
            KeyAdParameter keyAdParameter = AdManager.getInstance().getKeyAdParameter();
            // This FacebookKeys object is modified in place and then wrapped in a new
            // KeyAdParameter together with the existing AdMob keys.
            FacebookKeys facebookKeys = keyAdParameter.getFacebookKeys();
            boolean isBannerAdsKeyChanged = isKeyChanged(advertisement.getFbAdsBanner(), AdIds.facebookBannerId);
            boolean isFullAdsKeyChanged = isKeyChanged(advertisement.getFbAdsFull(), AdIds.facebookFullId);
            boolean isNativeAdsKeyChanged = isKeyChanged(advertisement.getFbAdsNative(), AdIds.facebookNativeId);
            boolean isNativeRewardedChanged = isKeyChanged(advertisement.getFbAdsRewarded(), AdIds.facebookRewardedId);
            if (isBannerAdsKeyChanged) {
                Logger.log("BaseActivity", "FACEBOOK [KEY BANNER]: CHANGED");
                facebookKeys.setBannerKey(advertisement.getFbAdsBanner());
            }
            if (isFullAdsKeyChanged) {
                Logger.log("BaseActivity", "FACEBOOK [KEY FULL]: CHANGED");
                facebookKeys.setFullKey(advertisement.getFbAdsFull());
            }
            if (isNativeAdsKeyChanged) {
                Logger.log("BaseActivity", "FACEBOOK [KEY NATIVE]: CHANGED");
                facebookKeys.setAdvancedKey(advertisement.getFbAdsNative());
            }
            if (isNativeRewardedChanged) {
                Logger.log("BaseActivity", "FACEBOOK [KEY REWARDED]: CHANGED");
                facebookKeys.setNativeKey(advertisement.getFbAdsRewarded());
            }
            // setKeys is called only when at least one key differs, so an unchanged advertisement
            // leaves the manager's keys alone.
            boolean isNeedResetKeys = isBannerAdsKeyChanged || isFullAdsKeyChanged || isNativeAdsKeyChanged || isNativeRewardedChanged;
            if (isNeedResetKeys) {
                Logger.log("BaseActivity", "FACEBOOK: RESET KEYS...");
                AdManager.getInstance().setKeys(new KeyAdParameter(keyAdParameter.getAdmobKeys(), facebookKeys));
            }
        }
    }

    /**
     * Compares with the AdIds default, not the key currently in use. An empty remote key gives
     * false, a remote key equal to the default gives false, and any other non-empty value gives
     * true.
     */
    private boolean isKeyChanged(String remoteKey, String defaultKey) {
        return !DeviceUtils.isEmpty(remoteKey) && !remoteKey.equals(defaultKey);
    }

    public ApiService getApiService() {
        return RestClient.getInstance().getService();
    }

    public String getUniqueId() {
        return DeviceUtils.getUniqueId();
    }

    /**
     * Returns null when no network is active, which isNetworkConnected checks before calling
     * isConnected.
     */
    public static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo activeNetworkInfo = getActiveNetworkInfo(context);
        return (activeNetworkInfo != null && activeNetworkInfo.isConnected());
    }

    public boolean isNetworkAvailable() {
        return isNetworkConnected(this);
    }

    public void showNetworkUnavailableMessage() {
        showMessageDialog(getString(R.string.message_network_not_available));
    }

    /**
     * Shows a title-less dialog built from the notify layout; its close button only dismisses it,
     * and nothing is returned to the caller.
     */
    public void showMessageDialog(String msg) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.v3_dialog_notify);
        TextView textView = (TextView) dialog.findViewById(R.id.tvMessage);
        Button button = (Button) dialog.findViewById(R.id.btnClose);
        textView.setText(msg);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Created on first use and reused for every later show and hide, so there is at most one
     * progress dialog per activity.
     */
    private ProgressDialog progressDialog;

    public void showProgress() {
        showProgressWithMessage(null);
    }

    public void showProgressWithMessage(String message) {
        if (progressDialog == null) {
            // Above API 17 the dialog uses the transparent dialog style; older versions get the
            // default style.
            if (android.os.Build.VERSION.SDK_INT > 17) {
                progressDialog = new ProgressDialog(this, R.style.DialogStyleTransparent);
            } else {
                progressDialog = new ProgressDialog(this);
            }
            // Neither the back key nor an outside touch can dismiss it, so hideProgress must be
            // called to close it.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        // Skips a second show of a visible dialog and never shows while the activity is finishing,
        // which would leak a window.
        if (progressDialog.isShowing() || isFinishing()) {
            return;
        }

        // isDestroyed exists only from API 17, hence the version guard; on older versions only the
        // isFinishing check protects the call.
        if (DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (isDestroyed()) {
                return;
            }
        }

        // A null or empty message becomes "", so showProgress shows the dialog with no text.
        String msg = DeviceUtils.isEmpty(message) ? "" : message;
        progressDialog.setMessage(msg);
        progressDialog.show();
    }

    /**
     * Does nothing when finishing, when the dialog was never created or is hidden, or when the
     * activity is already destroyed.
     */
    public void hideProgress() {
        if (isFinishing()) return;
        if (progressDialog != null && progressDialog.isShowing()) {
            if (DeviceUtils.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (isDestroyed()) {
                    return;
                }
            }
            progressDialog.dismiss();
        }
    }

    @LayoutRes
    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so subclasses can request window features such as the
        // no-title flag.
        beforeSetContentView();
        setContentView(getLayoutId());
        // Binding must follow setContentView, because the views must exist before initViews and
        // initData use them.
        ButterKnife.bind(this);
        initViews();
        initData();
        afterInit();
    }

    protected void beforeSetContentView() {
    }

    protected abstract void initViews();

    protected abstract void initData();

    protected void afterInit() {
    }

    /**
     * Reads the system-wide display metrics, not those of this activity's own resources.
     */
    protected DisplayMetrics getScreenMetrics() {
        Resources resources = Resources.getSystem();
        return resources.getDisplayMetrics();
    }

    // Scales the view relative to a 720px-wide reference screen, keeping its aspect ratio
    protected void scaleViewToWidth(View view, int width, int height) {
        // Example: on a 1080 px screen with width 360 and height 200, newWidth = 1080 * 360 / 720
        // = 540 and newHeight = 540 * 200 / 360 = 300. Integer division truncates, and a width of
        // 0 throws ArithmeticException.
        int screenWidth = getScreenMetrics().widthPixels;
        int newWidth = screenWidth * width / 720;
        int newHeight = newWidth * height / width;
        // Only the existing layout params object is changed in place, so the view must already
        // have layout params.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = newWidth;
        lp.height = newHeight;
    }

    @Override
    protected void onResume() {
        super.onResume();
        GoogleAnalyticsTracker.getInstance().trackAppStart();
    }

    public void openVideoGallery() {
        Intent intent = new Intent();
        // Sends an app-defined action string as a broadcast, so only receivers registered for that
        // action respond.
        intent.setAction("ACTION_VIDEO_GALLERY");
        sendBroadcast(intent);
    }


    public void keepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void allowScreenOff() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * The scan finishes asynchronously, and its callback goes to onMediaScanned with the file
     * flag.
     */
    public void scanMediaFile(String filePath, boolean isOriginalFile) {
        MediaScannerConnection.scanFile(this, new String[]{filePath}, null, (path, uri) -> onMediaScanned(isOriginalFile, path, uri));
    }

    /**
     * When the file is flagged as original and the scan produced a content URI, that entry is
     * deleted through the content resolver; a null URI is skipped.
     */
    private void onMediaScanned(boolean isOriginalFile, String path, Uri uri) {
        if (isOriginalFile) {
            if (uri != null) {
                getContentResolver().delete(uri, null, null);
            }
        }
    }

    /**
     * Stores the current time under LAST_OPEN_APP, then schedules the usage check 12 * 60 * 60 *
     * 1000 = 43,200,000 ms, or 12 hours, ahead.
     */
    public void recordLastOpenTime() {
        PreferenceUtils.putLong("LAST_OPEN_APP", System.currentTimeMillis());
        AlarmScheduler.scheduleUsageCheck(this, 12 * 60 * 60 * 1000L);
    }
}
