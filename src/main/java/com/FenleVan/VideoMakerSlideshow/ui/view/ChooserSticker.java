/*
 * Provides the sticker picker: a tab strip and a ViewPager with one page per sticker category,
 * plus a done button that asks a DoneListener to show an interstitial. The picker always starts
 * from three built-in asset categories. After inflation, it looks for a cached JSON sticker list
 * in preferences. A remote-config counter, compared with a stored counter, decides whether to use
 * that cache or request the list from the server again. A timeout handler races the remote-config
 * fetch, using the flags timedOut and responded, so that exactly one of them goes on to load.
 */
package com.FenleVan.VideoMakerSlideshow.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import lansatix.callback.CustomClickListener;
import lansatix.util.DeviceUtils;
import lansatix.util.Logger;
import lansatix.util.PreferenceUtils;

import com.FenleVan.VideoMakerSlideshow.config.DefaultSettings;
import com.FenleVan.VideoMakerSlideshow.config.StoragePaths;
import com.FenleVan.VideoMakerSlideshow.ui.activity.EditStickerActivity;
import com.FenleVan.VideoMakerSlideshow.ui.fragment.StickerPagerFragment;
import com.privoza.analytics.AudioFileManager;
import com.privoza.analytics.RemoteConfigKeys;
import com.privoza.analytics.UiHandler;
import com.privoza.networklibs.core.model.Data;
import com.privoza.networklibs.core.model.ListSticker;
import com.privoza.networklibs.NetworkConfig;
import com.privoza.networklibs.core.network.NetResponse;
import com.privoza.networklibs.core.network.NetworkCallback;
import com.privoza.networklibs.core.network.NetworkError;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.videomaker.photos.music.videoeditor.slideshow.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ChooserSticker extends RelativeLayout implements CustomClickListener,
        NewVideoTabIconIndicator.OnTabSelectedListener {
    @BindView(R.id.header_tab_sticker)
    NewVideoTabIconIndicator tabSticker;
    @BindView(R.id.image_done_sticker)
    ImageView iconDone;
    @BindView(R.id.pager_sticker)
    ViewPager viewPager;
    @BindView(R.id.linear_container_sticker)
    LinearLayout layoutSticker;
    @BindView(R.id.linear_sticker_done)
    RelativeLayout buttonDone;
    private DoneListener doneListener;
    private List<ListSticker> stickers;
    private EditStickerActivity activity;

    /**
     * Both flags are reset before each remote-config fetch. The side that runs first, the fetch
     * callback or the timeout, sets its flag and wins; the other then does nothing more.
     */
    private boolean timedOut = false;
    private boolean responded = false;
    private AudioFileManager remoteConfigManager;
    private UiHandler taskHandler;
    /**
     * Holds the remote value of VIDEO_MAKER_REQUEST_LIST_STICKER after a successful fetch, and is
     * 1 before that. A successful server response stores it as the new local counter.
     */
    private int cachedTimes = 1;

    public ChooserSticker(Context context) {
        super(context);
        init(context);
    }

    public ChooserSticker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChooserSticker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // The view must be created with an EditStickerActivity context; any other context makes
        // this cast throw ClassCastException.
        this.activity = (EditStickerActivity) context;
        // The layout is inflated without a parent, bound, and then added as a child, so the bound
        // fields point into that child.
        View view = inflate(context, R.layout.layout_sticker_screen_tab, null);
        taskHandler = UiHandler.create();
        remoteConfigManager = AudioFileManager.getInstance(activity);
        ButterKnife.bind(this, view);
        addView(view);
    }

    private void layoutTabs() {
        // configure appearance
        int screenHeight = DeviceUtils.getDisplayMetrics().heightPixels;
        int tabSize = (screenHeight * 360) / 1280;
        // Both sizes are scaled from the screen height. On a 1920 px tall screen the height is
        // 1920 * 90 / 1280 = 135 px, used for the tab strip and for both sides of the square done
        // button.
        int tabHeight = (screenHeight * 90) / 1280;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tabSticker.getLayoutParams();
        params.height = tabHeight;
        tabSticker.setLayoutParams(params);
        buttonDone.getLayoutParams().width = tabHeight;
        buttonDone.getLayoutParams().height = tabHeight;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        layoutTabs();
        bindDoneClick();
        setupViewPager();
    }

    private void bindDoneClick() {
        DeviceUtils.setOnCustomClick(buttonDone, ChooserSticker.this);
    }

    @Override
    public void OnCustomClick(View view, MotionEvent event) {
        // Only the done button is handled. Nothing happens if setDoneChooseSticker was never
        // called.
        switch (view.getId()) {
            case R.id.linear_sticker_done:
                if (doneListener != null) {
                    doneListener.showDefaultInterstitial();
                }
                break;
        }
    }

    private void setupViewPager() {
        // Keeps up to three pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(3);
        loadDefaultStickers();
    }

    private void loadDefaultStickers() {
        // The list is recreated here with the three built-in asset categories first; cached or
        // server categories are appended after them.
        stickers = new ArrayList<>();
        ListSticker listSticker1 = new ListSticker("Alphabet",
                "Alphabet", "icon_Alphabet.png", 35, "ARTWORK");
        listSticker1.setAssetFile(true);
        ListSticker listSticker2 = new ListSticker("Progress",
                "Progress", "icon_Progress.png", 35, "ARTWORK");
        listSticker2.setAssetFile(true);
        ListSticker listSticker3 = new ListSticker("Time",
                "Time", "icon_Time.png", 24, "ARTWORK");
        listSticker3.setAssetFile(true);
        stickers.add(listSticker1);
        stickers.add(listSticker2);
        stickers.add(listSticker3);
        loadStickers();
    }

    private void loadStickers() {
        String s = getListStickerFromCached();
        // With no cached JSON and a network connection, the counter is reset to 1 and the server
        // is asked. With no cached JSON and no network, only the built-in tabs are shown. With
        // cached JSON, remote config decides whether the cache is still current.
        if (TextUtils.isEmpty(s)) {
            if (DeviceUtils.isNetworkAvailable(activity)) {
                saveLastCached(1);
                requestStickersFromServer();
            } else {
                showTabs();
            }
        } else {
            loadFromRemoteConfig();
        }
    }

    private void loadFromRemoteConfig() {
        timedOut = false; // reset timing
        responded = false;
        int lastCached = getLastCached();
        Logger.log("ChooserSticker", "KEY: VIDEO_MAKER_REQUEST_LIST_STICKER");
        Logger.log("ChooserSticker", "LAST CHANGED: " + lastCached);
        final FirebaseRemoteConfig remoteConfig = remoteConfigManager
                .fetchRemoteConfig(false, DefaultSettings.getDefaults());
        remoteConfig.fetch(RemoteConfigKeys.cacheExpiration).addOnCompleteListener(activity,
                (OnCompleteListener<Void>) task -> onFetchComplete(remoteConfig, lastCached, task));
        // Starts the timeout side of the race. If it runs before onFetchComplete, it falls back to
        // the cache, and the late fetch result is ignored.
        taskHandler.start(() -> onRemoteTimeout());
    }

    private void onFetchComplete(FirebaseRemoteConfig remoteConfig, int lastCached, Task task) {
        // The timeout handler already loaded from cache, so a late fetch must not load a second
        // time.
        if (timedOut) {
            return;
        }
        responded = true;
        remoteConfig.activateFetched();
        if (task.isSuccessful()) {
            // Example: with a stored counter of 1 and a remote value of 2, the values differ, so
            // the list is requested again, and 2 is stored once the request succeeds. A remote
            // value of 1 reuses the cached JSON.
            cachedTimes = (int) remoteConfig.getLong("VIDEO_MAKER_REQUEST_LIST_STICKER");
            Logger.log("ChooserSticker", "TIMES CHANGED: " + cachedTimes);
            if (cachedTimes != lastCached) {
                Logger.log("ChooserSticker", ">> REQUEST NEW...");
                requestStickersFromServer();
            } else {
                loadFromCache();
            }
        } else {
            Logger.log("ChooserSticker", "Task UNSUCCESSFUL: ");
            loadFromCache();
        }
    }

    private void onRemoteTimeout() {
        // The fetch already answered and chose the source, so only the flag is cleared.
        if (responded) {
            timedOut = false;
        } else {
            timedOut = true;
            Logger.log("ChooserSticker", "TIMES OUT");
            loadFromCache();
        }
    }

    private int getLastCached() {
        return PreferenceUtils.getInt("RELOAD_LIST_STICKER", 1);
    }

    private void loadFromCache() {
        // Reads the same preference key as getListStickerFromCached and saveCache. When it is
        // empty, the code falls back to the server, or to the built-in tabs only when offline.
        String json = PreferenceUtils.getString("SHARE_CACHE_STICKER_NEW", "");
        if (TextUtils.isEmpty(json)) {
            if (DeviceUtils.isNetworkAvailable(activity)) {
                requestStickersFromServer();
            } else {
                showTabs();
            }
        } else {
            Logger.log("ChooserSticker", "LOAD [STICKERS] FROM CACHED");
            Data data = new Gson().fromJson(json, Data.class);
            stickers.addAll(data.getListCateSticker());
            showTabs();
        }
    }

    private void showTabs() {
        // The pager, tab icons and page listener are set up only when there is at least one
        // category, and all of them together each time this runs.
        if (stickers != null && !stickers.isEmpty()) {
            StickerPagerAdapter pagerAdapter = new StickerPagerAdapter(activity.getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            tabSticker.setViewPager(viewPager);
            tabSticker.setTabUrls(getStickerTabIcon());
            tabSticker.setVisibility(View.VISIBLE);
            tabSticker.rebuildTabs();
            setupPageListener();
        }
    }

    public void setupPageListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (viewPager.getAdapter() != null) {
                    // On a FragmentPagerAdapter, instantiateItem returns the fragment already
                    // created for that position, so this reaches the visible page's instance.
                    StickerPagerFragment sticker = (StickerPagerFragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());
                    sticker.refreshUnlockState();
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * Builds one icon URL per category whose type is non-empty. Asset categories of type ARTWORK
     * fill StoragePaths.stickerUrlTemplate with the icon name. Other asset types use the bundled
     * Sticker_Icon folder. Server categories append the icon name to a path under
     * NetworkConfig.getBaseUrl().
     */
    private List<String> getStickerTabIcon() {
        List<String> list = new ArrayList<>();
        for (ListSticker sticker : stickers) {
            if (sticker.isAssetFile()) {
                String type = sticker.getTypeSticker();
                if (!TextUtils.isEmpty(type)) {
                    String url;
                    if (type.equals("ARTWORK")) {
                        url = StoragePaths.stickerUrlTemplate;
                    } else {
                        url = "file:///android_asset/stickers/Sticker_Icon/%s";
                    }
                    url = String.format(Locale.getDefault(), url, sticker.getIcon());
                    list.add(url);
                }
            } else {
                if (!TextUtils.isEmpty(sticker.getTypeSticker())) {
                    list.add(NetworkConfig.getBaseUrl() + "App/VideoEditor/Stickers/Sticker_Tab_Icon/" + sticker.getIcon());
                }
            }
        }
        return list;
    }

    private String getListStickerFromCached() {
        return PreferenceUtils.getString("SHARE_CACHE_STICKER_NEW", "");
    }

    private void saveLastCached(int times) {
        PreferenceUtils.putInt("RELOAD_LIST_STICKER", times);
    }

    private void requestStickersFromServer() {
        // On success, the new categories are appended after the built-ins, the whole Data object
        // is saved as JSON, and cachedTimes becomes the stored counter for the next comparison.
        activity.getApiService().getListSticker("App/VideoEditor/Stickers/VideoMaker_BVE_get_stickers.php",
                activity.getUniqueId()).enqueue(new NetworkCallback() {
            @Override
            public void onSuccess(Object result) {
                handleResponse((NetResponse) result);
            }

            public void handleResponse(NetResponse<Data> response) {
                Data data = response.getData();
                stickers.addAll(data.getListStickers());
                String payload = new Gson().toJson(data);
                saveCache(payload);
                saveLastCached(cachedTimes);
                showTabs();
            }

            @Override
            public void onFailed(NetworkError error) {
                // On failure, any cached JSON supplies extra categories. The tabs are shown in
                // both branches, with only the built-ins when nothing was cached.
                String cache = PreferenceUtils.getString("SHARE_CACHE_STICKER_NEW", "");
                if (!TextUtils.isEmpty(cache)) {
                    Data data = new Gson().fromJson(cache, Data.class);
                    stickers.addAll(data.getListCateSticker());
                    showTabs();
                } else {
                    showTabs();
                }
            }
        });
    }

    private void saveCache(String payload) {
        PreferenceUtils.putString("SHARE_CACHE_STICKER_NEW", payload);
    }

    @Override
    public void onTabSelected(int position) {

    }

    @Override
    public void onTabReselected(int position) {

    }

    /**
     * Must be set before the done button is pressed for the press to have any effect.
     */
    public void setDoneChooseSticker(DoneListener doneListener) {
        this.doneListener = doneListener;
    }

    public interface DoneListener {
        void showDefaultInterstitial();
    }

    /**
     * Page i is a StickerPagerFragment for stickers.get(i) and is titled with that category's
     * name; the count is read live from the list.
     */
    private class StickerPagerAdapter extends FragmentPagerAdapter {
        private StickerPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return StickerPagerFragment.newInstance(stickers.get(position));
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return stickers.get(position).getName();
        }

        @Override
        public int getCount() {
            return stickers.size();
        }
    }
}
