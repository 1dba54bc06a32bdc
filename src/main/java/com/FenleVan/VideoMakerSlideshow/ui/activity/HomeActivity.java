/*
 * Runs the app's home screen. It sizes and wires the header views and fills four horizontal lists:
 * new themes, new stickers, suggested apps and saved videos. It also loads banner, native,
 * interstitial and rewarded ads. Once storage permission is granted, onPermissionResult loads the
 * saved videos and starts a Firebase Remote Config fetch; its answer, or a timeout, decides per
 * list whether to download again or reuse cached data. The decision compares a remote request
 * count with the count stored in preferences after the last successful download. Downloads
 * finished elsewhere arrive by broadcast at ChangerScreenHome, and locked themes or stickers are
 * unlocked by watching a rewarded video.
 */
package com.FenleVan.VideoMakerSlideshow.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import bazooka.admob.AdMobManager;
import bazooka.ads.ClickGuard;
import bazooka.ads.FacebookAdManager;

import ads.AdManager;
import ads.AdStateListener;
import ads.RewardedVideoManager;

import adconfig.AdTimer;

import lansatix.CardHeight;
import lansatix.ThumbHeight;
import lansatix.adapter.ItemAdapter;
import lansatix.callback.AdHandler;
import lansatix.callback.AdNetwork;
import lansatix.callback.CustomClickListener;
import lansatix.util.DeviceUtils;
import lansatix.util.DialogUtils;
import lansatix.util.ShareUtils;
import lansatix.util.Logger;
import lansatix.util.PermissionUtils;
import lansatix.util.PreferenceUtils;
import lansatix.util.ToastUtils;
import lansatix.util.WorkQueue;

import butterknife.BindView;

import com.FenleVan.VideoMakerSlideshow.BaseActivity;
import com.FenleVan.VideoMakerSlideshow.ads.NativeAdViews;
import com.FenleVan.VideoMakerSlideshow.config.DefaultSettings;
import com.FenleVan.VideoMakerSlideshow.config.StoragePaths;
import com.FenleVan.VideoMakerSlideshow.database.RealmManager;
import com.FenleVan.VideoMakerSlideshow.dialog.DialogDownLoadThemeMenu;
import com.FenleVan.VideoMakerSlideshow.dialog.DialogDownloadStickerInMenu;
import com.FenleVan.VideoMakerSlideshow.api.MusicService;
import com.FenleVan.VideoMakerSlideshow.api.response.ThemeResponse;
import com.FenleVan.VideoMakerSlideshow.model.Video;
import com.FenleVan.VideoMakerSlideshow.model.theme_online.ThemeOnline;
import com.FenleVan.VideoMakerSlideshow.render.ThemeUtils;
import com.FenleVan.VideoMakerSlideshow.ui.adapter.AppFeatureMenuAdapter;
import com.FenleVan.VideoMakerSlideshow.ui.adapter.ThemeNewMenuAdapter;
import com.FenleVan.VideoMakerSlideshow.ui.adapter.sticker.ListStickerNewAdapter;
import com.FenleVan.VideoMakerSlideshow.ui.adapter.YourGalleryAdapter;
import com.FenleVan.VideoMakerSlideshow.util.AdHelper;
import com.FenleVan.VideoMakerSlideshow.util.AssetCopier;
import com.FenleVan.VideoMakerSlideshow.util.VideoUtils;
import com.privoza.analytics.AnalyticsEvent;
import com.privoza.analytics.AudioFileManager;
import com.privoza.analytics.RemoteConfigKeys;
import com.privoza.analytics.UiHandler;
import com.privoza.networklibs.NetworkConfig;
import com.privoza.networklibs.core.model.Data;
import com.privoza.networklibs.core.model.ListMoreApp;
import com.privoza.networklibs.core.model.ListSticker;
import com.privoza.networklibs.core.model.MoreApp;
import com.privoza.networklibs.core.network.NetResponse;
import com.privoza.networklibs.core.network.NetworkCallback;
import com.privoza.networklibs.core.network.NetworkError;
import com.privoza.networklibs.core.network.RestClient;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.raltavan.fragment.MoreAppFullBannerDialog;
import com.raltavan.fragment.MoreAppSuggestDialog;
import com.raltavan.menuleft.MenuLeftController;
import com.raltavan.menuleft.MenuLeftListener;
import com.videomaker.photos.music.videoeditor.slideshow.R;

import io.realm.Realm;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Adapters and download dialogs report back through the listener interfaces implemented here. View
 * clicks arrive through CustomClickListener.OnCustomClick rather than
 * View.OnClickListener.onClick.
 */
public class HomeActivity extends BaseActivity implements
        View.OnClickListener, ItemAdapter.ClickListener, CustomClickListener,
        DialogDownLoadThemeMenu.ThemeSelectionListener,
        DialogDownloadStickerInMenu.StickerDownloadCallback,
        AppFeatureMenuAdapter.OnAppFeatureSelectedListener,
        ThemeNewMenuAdapter.OnThemeSelectedListener,
        YourGalleryAdapter.GalleryClickListener {

    /**
     * The three keys are built once per process from the class-load time plus a fixed suffix, so
     * every HomeActivity instance in that process shares them. The same keys are passed when each
     * ad is loaded and again to destroyAds in onDestroy.
     */
    private static final String topBannerAdId    = System.currentTimeMillis() + "01";
    private static final String bottomBannerAdId = System.currentTimeMillis() + "02";
    private static final String menuLeftAdId     = System.currentTimeMillis() + "03";


    @BindView(R.id.btn_main_add)
    ImageView btnAddMain;

    @BindView(R.id.iv_Editor)
    ImageView ivEditor;

    @BindView(R.id.img_banner_main)
    ImageView imgbannermain;

    @BindView(R.id.img_home_rate_us)
    ImageView imgHomeRateUs;

    @BindView(R.id.icon_main_options)
    ImageView imgTopLeftIcon;

    /**
     * The image below the bottom banner; it opens a store page when clicked and is hidden when the
     * bottom banner is served by a network other than AdMob.
     */
    @BindView(R.id.image_menu_ad_bottom)
    ImageView imgApp2;
    @BindView(R.id.img_home_trimmer)
    ImageView imgHomeTrimmer;
    @BindView(R.id.img_home_mp3)
    ImageView imgHomeMp3;

    @BindView(R.id.img_home_joiner)
    ImageView imgHomeJoiner;

    @BindView(R.id.viewpager_menu_top)
    ViewPager viewPagerMenu;
    @BindView(R.id.iv_header_ads)
    ImageView ivHeaderAds;
    @BindView(R.id.txt_trimmer)
    TextView txtTrimmer;
    @BindView(R.id.txt_video_to_mp3)
    TextView txtVideoToMp3;
    @BindView(R.id.txt_text_joiner)
    TextView txtTextJoiner;
    @BindView(R.id.txt_rate_us)
    TextView txtRateUs;
    @BindView(R.id.iv_Maker)
    ImageView ivMaker;

    /**
     * Set to INVISIBLE in setupMenuLeft.
     */
    @BindView(R.id.text_ad_top)
    TextView txtAdTop;

    @BindView(R.id.icon_main_gallery)
    ImageView iconmaingallery;

    @BindView(R.id.btn_main_add_l)
    LinearLayout btnmainaddl;

    @BindView(R.id.btn_main_gallery)
    LinearLayout btnmaingallery;
    @BindView(R.id.ll_new_sticker)
    LinearLayout llNewSticker;


    @BindView(R.id.ll_setting_header)
    LinearLayout lnSetting;

    @BindView(R.id.iv_setting_header)
    ImageView ivSettingHeader;
    @BindView(R.id.tv_header_menu)
    TextView tvheadermenu;

    /**
     * This field and the layouts and text view below it are assigned in bindViews and must be set
     * before setClickListeners registers them for clicks.
     */
    private LinearLayout trimmerLayout;

    private LinearLayout joinerLayout;

    private LinearLayout mp3Layout;

    private LinearLayout rateUsLayout;

    private LinearLayout headerAdsLayout;

    private TextView showMoreText;

    /**
     * Hidden in setupMenuLeft; its id is still routed to the store-opening case in OnCustomClick.
     */
    @BindView(R.id.btnHomeLeft)
    TextView btnStoreMenuLeft;


    /**
     * Given the full screen width in pixels in setupMenuLeft, so the drawer panel covers the whole
     * screen.
     */
    @BindView(R.id.layoutMenuLeft)
    LinearLayout layoutMenuLeft;

    @BindView(R.id.layoutAdMenuLeft)
    LinearLayout layoutAdMenuLeft;

    @BindView(R.id.btnBackLeft)
    LinearLayout btnBackMenuLeft;

    @BindView(R.id.text_btn_more_apps)
    TextView btnMoreApps;

    /**
     * Container for the top banner; the AdMob load callback casts its layout params to
     * RelativeLayout.LayoutParams, so its parent in the layout must be a RelativeLayout.
     */
    @BindView(R.id.linear_ad_menu)
    LinearLayout layoutAdTop;

    @BindView(R.id.relative_root_top_menu)
    RelativeLayout rootBannerTop;

    /**
     * Container for the bottom banner; its layout params are cast to FrameLayout.LayoutParams, so
     * it must sit inside a FrameLayout.
     */
    @BindView(R.id.linear_ad_menu_bottom)
    LinearLayout layoutAdBottom;

    /**
     * Opened and closed on gravity 8388611, the value of Gravity.START, by showDefaultInterstitial
     * and onBackPressed.
     */
    @BindView(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;


    @BindView(R.id.ll_your_might_like)
    LinearLayout llYourMightLike;

    @BindView(R.id.recycler_your_might_like)
    RecyclerView rclYourMightLike;

    @BindView(R.id.recycler_sticker_new)
    RecyclerView rclStickerNew;


    @BindView(R.id.ll_new_theme)
    LinearLayout llNewTheme;

    @BindView(R.id.recycler_theme_new)
    RecyclerView rclThemeNew;


    @BindView(R.id.linear_button_maker)
    LinearLayout buttonVideoMaker;

    @BindView(R.id.root_title_bar_left)
    RelativeLayout rootTitle;
    private ThemeNewMenuAdapter themeAdapter;
    private ListStickerNewAdapter stickerAdapter;
    private DialogDownLoadThemeMenu themeDownloadDialog;
    private ArrayList<Integer> numberList = new ArrayList<>();
    /**
     * Backing list of themeAdapter. setupThemeList replaces it before creating the adapter;
     * loadCachedThemes and fetchThemes append to it and removeDownloadedTheme takes items out. It
     * must stay the same instance the adapter holds.
     */
    private ArrayList<ThemeOnline> themeList = new ArrayList<>();
    /**
     * Backing list of stickerAdapter; also handed whole to the sticker download dialog, together
     * with the tapped position.
     */
    private ArrayList<ListSticker> stickerList = new ArrayList<>();
    private YourGalleryAdapter savedVideoAdapter;
    private RecyclerView savedVideoRecycler;
    private NestedScrollView homeScrollView;
    private DialogDownloadStickerInMenu stickerDownloadDialog;
    private AppFeatureMenuAdapter moreAppAdapter;
    private AudioFileManager bazookaManager;
    /**
     * Backing list of moreAppAdapter. addMoreApps appends to it and it is not cleared in this
     * class, so visibility of the suggested-apps row follows whether anything was ever added.
     */
    private List<MoreApp> moreAppList = new ArrayList<>();
    /**
     * Set to true when the launch interstitial is shown. It is passed as the SHOW_FULL_AD_HOUSE
     * extra to the next screen opened and reset to false right after, so only that first screen
     * receives true.
     */
    private boolean showFullAd = false;
    /**
     * Remote-config request counts, starting at 1 and overwritten on a successful fetch. They are
     * compared with the counts stored in preferences to decide whether each list must be
     * downloaded again.
     */
    private int moreAppRequestCount = 1;
    private int stickerRequestCount = 1;
    private int themeRequestCount = 1;
    private int updateRequestCount = 1;
    /**
     * Index of the theme whose download dialog was opened; set in onThemeSelected(int) and used in
     * removeDownloadedTheme when the dialog reports success.
     */
    private int selectedThemePosition;
    /**
     * Two flags that settle the race between the remote config result and its timeout. Whichever
     * side runs first decides, and fetchRemoteConfig resets both before each fetch.
     */
    private boolean configTimedOut = false;
    private boolean configFetched = false;

    private RelativeLayout galleryLayout;
    /**
     * Backing list of savedVideoAdapter. It is cleared and refilled only in the post-execute step
     * of loadSavedVideos.
     */
    private List<Video> videoList = new ArrayList<>();
    /**
     * Written on the background step of loadSavedVideos and read in its post-execute step. It
     * keeps the gallery row visible when video files exist even if the sorted list is empty.
     */
    private boolean hasSavedVideos;
    private MoreAppSuggestDialog suggestDialog;
    /**
     * Callbacks of the exit suggestion dialog opened from onBackPressed. Exit finishes the
     * activity through exitApp; cancel just dismisses the dialog; selecting an app does nothing
     * here.
     */
    private MoreAppSuggestDialog.MoreAppSuggestListener suggestListener = new MoreAppSuggestDialog.MoreAppSuggestListener() {
        @Override
        public void onAppSelected(String packageName, String title) {
        }

        @Override
        public void onExitClicked() {
            exitApp();
        }

        @Override
        public void onCancelClicked() {
            if (suggestDialog != null) {
                suggestDialog.dismiss();
            }
        }
    };

    /**
     * Created in bindViews; fetchRemoteConfig uses it to schedule onConfigTimeout.
     */
    private UiHandler appConfigManager;
    private MoreAppFullBannerDialog fullBannerDialog;
    private MoreAppFullBannerDialog.OnBannerActionListener fullBannerListener = new MoreAppFullBannerDialog.OnBannerActionListener() {
        @Override
        public void onAppClicked(String pkg, String name) {

        }

        @Override
        public void onClose() {

        }
    };
    /**
     * Registered in onStart and unregistered in onDestroy, and also before every new registration.
     */
    private ChangerScreenHome screenChangerReceiver;
    /**
     * elapsedRealtime of the last click accepted by isClickAllowed; 0 lets the first click pass.
     */
    private long lastClickTime = 0;
    private boolean isResumed;
    private Timer refreshTimer;
    /**
     * Drives the left drawer's app lists. It is built in setupMenuLeft and asked to reload
     * whenever suggested apps are loaded.
     */
    private MenuLeftController menuLeftController;

    @Override
    protected void initViews() {
        // bindViews must run first. It assigns the hand-bound layouts that setClickListeners
        // registers, and it creates appConfigManager and bazookaManager, which fetchRemoteConfig
        // needs later.
        bindViews();
        // Each call gets a view plus a width and height pair for that view, for example 800 and
        // 498 for the main banner and 178 and 178 for each tool icon.
        scaleViewToWidth(imgbannermain,800, 498);
        scaleViewToWidth(ivHeaderAds, 32, 40);
        scaleViewToWidth(ivSettingHeader, 40, 40);
        scaleViewToWidth(rootBannerTop, 720, 480);
        scaleViewToWidth(ivEditor, 295,134);
        scaleViewToWidth(imgApp2, 720, 450);

        scaleViewToWidth(imgHomeTrimmer, 178, 178);
        scaleViewToWidth(imgHomeJoiner, 178, 178);
        scaleViewToWidth(imgHomeMp3, 178, 178);


        scaleViewToWidth(btnAddMain, 135, 135);
        scaleViewToWidth(iconmaingallery, 51, 51);

       scaleViewToWidth(imgTopLeftIcon, 40, 36);

        scaleViewToWidth(imgHomeRateUs, 51, 51);

        recordLastOpenTime();
        setClickListeners();
    }


    @Override
    protected void initData() {
        // Seeds ClickGuard from the values stored by an earlier remote config fetch (disabled and
        // 2000 by default), so they apply before the new fetch completes.
        ClickGuard.enabled = isDecreaseRpmEnabled();
        ClickGuard.defaultDelay = getTimeDelayRpm();
        PreferenceUtils.putBoolean("FIRST_OPEN_APP", false);

        // The adapters for themes, stickers, suggested apps and saved videos are created here,
        // before the permission result can start loadSavedVideos and the config fetch that append
        // to their lists.
        loadBannerAds();
        setupThemeList();
        setupStickerList();
        setupMoreAppsList();
        setupMenuLeft();
        setupSavedVideos();
        requestStoragePermission();
        AdManager.getInstance().loadInterstitialAd(this);
        // initRewardedAds returns the configured manager, so the rewarded video starts loading now
        // and is ready for an unlock request.
        initRewardedAds().load();
        showFullAdOnLaunch();
    }

    /**
     * Each view goes through DeviceUtils.setOnCustomClick with this activity as target, so its
     * clicks end in OnCustomClick, which dispatches on the view id.
     */
    private void setClickListeners() {
        DeviceUtils.setOnCustomClick(imgApp2, this);
        DeviceUtils.setOnCustomClick(buttonVideoMaker, this);
        DeviceUtils.setOnCustomClick(ivEditor, this);
        DeviceUtils.setOnCustomClick(trimmerLayout, this);
        DeviceUtils.setOnCustomClick(joinerLayout, this);
        DeviceUtils.setOnCustomClick(mp3Layout, this);
        DeviceUtils.setOnCustomClick(rateUsLayout, this);
        DeviceUtils.setOnCustomClick(btnAddMain, this);
        DeviceUtils.setOnCustomClick(btnmaingallery, this);
        DeviceUtils.setOnCustomClick(btnBackMenuLeft, this);
        DeviceUtils.setOnCustomClick(showMoreText, this);
        DeviceUtils.setOnCustomClick(headerAdsLayout, this);
        DeviceUtils.setOnCustomClick(lnSetting, this);
        DeviceUtils.setOnCustomClick(btnMoreApps, this);
        DeviceUtils.setOnCustomClick(rootTitle, this);
    }

    @Override
    public void OnCustomClick(View v, MotionEvent event) {
        // Drops any click that comes within 1000 ms of the last accepted one, across all views
        // handled here.
        if (!isClickAllowed()) {
            return;
        }
        switch (v.getId()) {
            // Both the drawer back button and the header ad button toggle the left drawer through
            // showDefaultInterstitial.
            case R.id.btnBackLeft:
            case R.id.ll_header_ads:
                showDefaultInterstitial();
                break;
            case R.id.btnHomeLeft:
            case R.id.text_btn_more_apps:
                DeviceUtils.openDeveloperStore(this, "Sample+Studio");
                break;
            // Trimmer and MP3 both open ListVideoActivity; the type extra, VIDEO or MP3, tells
            // that screen which tool to run.
            case R.id.ll_Trimmer:
                Intent intent = new Intent(this, ListVideoActivity.class);
                intent.putExtra("SHOW_FULL_AD_HOUSE", showFullAd);
                intent.putExtra("type", "VIDEO");
                startActivity(intent);
                // Cleared after being passed, so only the first screen opened after the launch
                // interstitial is told an ad was shown.
                showFullAd = false;
                break;
            case R.id.ll_Joiner:
                Intent joiner = new Intent(this, ListVideoJoinActivity.class);
                joiner.putExtra("SHOW_FULL_AD_HOUSE", showFullAd);
                startActivity(joiner);
                showFullAd = false;
                break;
            case R.id.ll_Mp3:
                Intent mp3 = new Intent(this, ListVideoActivity.class);
                mp3.putExtra("SHOW_FULL_AD_HOUSE", showFullAd);
                mp3.putExtra("type", "MP3");
                startActivity(mp3);
                showFullAd = false;
                break;
            case R.id.ll_rate_us:
                DeviceUtils.openPlayStore(this, this.getPackageName());

                break;

            case R.id.btn_main_add:
            case R.id.linear_button_maker:
                Intent intent2 = new Intent(this, ListPhotoActivity.class);
                intent2.putExtra("SHOW_FULL_AD_HOUSE", showFullAd);
                startActivity(intent2);
                showFullAd = false;
                break;
            // Opens the store page of a fixed package id.
            case R.id.image_menu_ad_bottom:
                DeviceUtils.openPlayStore(this, "com.example.catface.photoeditor");
                break;
            // The gallery button and the show-more text share openMyVideos, which may show an
            // interstitial before MyVideoActivity.
            case R.id.btn_main_gallery:
            case R.id.tv_home_show_more:
                openMyVideos();
                break;
            // The editor entry only shows a toast.
            case R.id.iv_Editor:
                ToastUtils.show(R.string.text_function_developers);
                break;
            case R.id.ll_setting_header:
                startActivity(new Intent(this, SettingActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Skipped when the activity was launched with save_to_home_screen set to true. Otherwise the
     * ad is shown only when DeviceUtils.randomInt(0, 2) returns 0 and an AdMob interstitial is
     * already loaded. If it is shown, showFullAd is set for the next screen opened.
     */
    private void showFullAdOnLaunch() {
        Bundle bundle = getIntent().getExtras();
        boolean isCreatedShortCut = bundle != null ? bundle.getBoolean("save_to_home_screen", false) : false;

        if (!isCreatedShortCut) {
            if (DeviceUtils.randomInt(0, 2) == 0) {
                if (AdMobManager.getInstance().isInterstitialLoaded()) {
                    showFullAd = true;
                    AdMobManager.getInstance().showInterstitial();
                }
            }
        }
    }


    /**
     * Horizontal list of suggested apps; taps come back through onAppFeatureSelected.
     */
    private void setupMoreAppsList() {
        moreAppAdapter = new AppFeatureMenuAdapter(this, moreAppList);
        rclYourMightLike.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rclYourMightLike.setAdapter(moreAppAdapter);
        moreAppAdapter.setListener(this);
    }

    /**
     * On success, the whole response data is cached as JSON and the current remote count is
     * stored. A later launch with the same count then reuses the cache instead of calling the API.
     * On failure the cached copy, if any, is shown.
     */
    private void requestMoreApps() {
        getApiService()
                .getListMoreAppWithDesc(getPackageName(), getUniqueId())
                .enqueue(new NetworkCallback<NetResponse<ListMoreApp>>() {
                    @Override
                    public void onSuccess(NetResponse<ListMoreApp> response) {
                        ListMoreApp listMoreApp = response.getData();
                        String json = new Gson().toJson(listMoreApp);
                        cacheMoreApps(json);
                        saveMoreAppReloadCount(moreAppRequestCount);
                        addMoreApps(listMoreApp.getListMoreApp());
                        updateMoreAppsVisibility();
                        refreshMenuLeft();
                    }

                    @Override
                    public void onFailed(NetworkError error) {
                        loadCachedMoreApps();
                        updateMoreAppsVisibility();
                    }
                });
    }

    /**
     * Keeps the apps that are non-null and not installed on the device; null or empty input gives
     * an empty list. Example: [A installed, B not installed, null] gives [B].
     */
    private List<MoreApp> filterInstalledApps(List<MoreApp> apps) {
        List<MoreApp> filtered = new ArrayList<>();
        if (apps != null && !apps.isEmpty()) {
            for (int i = 0, size = apps.size(); i < size; i++) {
                MoreApp app = apps.get(i);
                if (app != null && !isPackageInstalled(app.getPackageName())) {
                    filtered.add(app);
                }
            }
        }
        return filtered;
    }

    /**
     * An empty package name counts as not installed, so that entry is kept in the list.
     * getPackageInfo throwing NameNotFoundException is the not-installed signal.
     */
    private boolean isPackageInstalled(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }

        PackageManager packageManager = getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            // App not installed
        }
        return false;
    }

    /**
     * Example: with a cached JSON, a remote count of 3 and a stored count of 2, it downloads again
     * when online and shows the cache when offline. With equal counts it shows the cache. With no
     * cache and no network it only updates visibility, which hides the row while the list is
     * empty.
     */
    private void refreshMoreApps(int requestCount) {
        String json = getCachedMoreApps();
        if (!DeviceUtils.isEmpty(json)) {
            if (requestCount != getMoreAppReloadCount()) {
                if (DeviceUtils.isNetworkAvailable(this)) {
                    requestMoreApps();
                } else {
                    loadCachedMoreApps();
                }
            } else {
                loadCachedMoreApps();
            }
        } else if (DeviceUtils.isNetworkAvailable(this)) {
            requestMoreApps();
        } else {
            updateMoreAppsVisibility();
        }
    }

    private void updateMoreAppsVisibility() {
        llYourMightLike.setVisibility(moreAppList.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Apps are added only when the cache holds JSON that parses to non-null data. The drawer is
     * asked to reload either way.
     */
    private void loadCachedMoreApps() {
        String json = getCachedMoreApps();
        if (!TextUtils.isEmpty(json)) {
            ListMoreApp data = new Gson().fromJson(json, ListMoreApp.class);
            if (data != null) addMoreApps(data.getListMoreApp());
        }
        refreshMenuLeft();
    }

    /**
     * Appends to whatever is already in moreAppList, after dropping apps that are installed.
     */
    private void addMoreApps(List<MoreApp> apps) {
        moreAppList.addAll(filterInstalledApps(apps));
        moreAppAdapter.notifyDataSetChanged();
        updateMoreAppsVisibility();
    }

    /**
     * addOnCompleteListener with the activity as first argument ties the Firebase listener to this
     * activity's lifecycle. The timeout is started right after the fetch is queued, and whichever
     * finishes first wins through the two flags.
     */
    private void fetchRemoteConfig() {
        configTimedOut = false;
        configFetched = false;

        FirebaseRemoteConfig remoteConfig = bazookaManager.fetchRemoteConfig(false, DefaultSettings.getDefaults());
        remoteConfig.fetch(RemoteConfigKeys.cacheExpiration)
                .addOnCompleteListener(this, task -> onConfigFetched(remoteConfig, task));
        appConfigManager.start(this::onConfigTimeout);
    }

    private void onConfigFetched(FirebaseRemoteConfig remoteConfig, Task<Void> task) {
        // A result that arrives after the timeout is not applied: the timeout already loaded the
        // cached data.
        if (configTimedOut) {
            // Late result: the timeout already loaded data from the stored counts, so nothing is
            // applied.
            Logger.warn("HomeActivity1", "error");
            return;
        }

        // Set before anything else, so a timeout that fires afterwards returns without loading a
        // second time.
        configFetched = true;
        remoteConfig.activateFetched();

        // On success, the counts for more apps, update check, stickers and themes are read from
        // remote config, along with the delay and flag used by ClickGuard.
        if (task.isSuccessful()) {
            moreAppRequestCount = (int) remoteConfig.getLong("ALL_REQUEST_MORE_APP");
            updateRequestCount = (int) remoteConfig.getLong("VIDEO_MAKER_REQUEST_CHECK_UPDATE_APP");
            stickerRequestCount = (int) remoteConfig.getLong("VIDEO_MAKER_REQUEST_LIST_STICKER");
            themeRequestCount = (int) remoteConfig.getLong("ALL_REQUEST_VIDEO_THEME");
            int timeDelayRPM = (int) remoteConfig.getLong("VIDEO_MAKER_TIME_DELAY_DECREASE_RPM");
            boolean isEnableDecreaseRPM = remoteConfig.getBoolean("VIDEO_MAKER_ENABLE_DECREASE_RPM");

            Logger.info("HomeActivity1", "isSuccessful : CACHE_APP :  " + moreAppRequestCount);
            Logger.info("HomeActivity1", "isSuccessful : CACHE_CHECK_UPDATE :  " + updateRequestCount);
            Logger.info("HomeActivity1", "isSuccessful : CACHE_STICKER :  " + stickerRequestCount);
            Logger.info("HomeActivity1", "isSuccessful : CACHE_THEME :  " + themeRequestCount);
            Logger.info("HomeActivity1", "timeDelayRPM: " + timeDelayRPM);
            Logger.info("HomeActivity1", "isEnableDecreaseRPM: " + isEnableDecreaseRPM);

            // The ClickGuard flag and delay are changed and stored only when they differ from the
            // stored values, so the new value takes effect now and seeds ClickGuard on the next
            // launch.
            if (isEnableDecreaseRPM != isDecreaseRpmEnabled()) {
                ClickGuard.enabled = isEnableDecreaseRPM;
                saveDecreaseRpmEnabled(isEnableDecreaseRPM);
            }
            if (timeDelayRPM != getTimeDelayRpm()) {
                ClickGuard.defaultDelay = timeDelayRPM;
                saveTimeDelayRpm(timeDelayRPM);
            }
            // Passing the fresh remote counts makes each list download again when the count
            // differs from the one stored at its last successful download.
            refreshStickers(stickerRequestCount);
            refreshThemes(themeRequestCount);
            refreshMoreApps(moreAppRequestCount);
            // The update-check count is stored directly; no request uses it here.
            saveUpdateReloadCount(updateRequestCount);
        } else {
            // On a failed fetch, each refresh gets its own stored count. That comparison matches,
            // so cached data is shown, and a download happens only where the cache is empty.
            loadDefaultConfig();
        }
    }

    // Falls back to cached data when the remote config has not answered in time.
    private void onConfigTimeout() {
        // The fetch result already arrived: clear the flag and leave it as it is. Otherwise mark
        // the timeout so a late result is ignored, then load from stored counts.
        if (configFetched) {
            configTimedOut = false;
            return;
        }

        configTimedOut = true;
        loadDefaultConfig();
    }

    private void fetchConfigIfOnline() {
        if (DeviceUtils.isNetworkAvailable(this)) {
            fetchRemoteConfig();
        } else {
            loadDefaultConfig();
        }
    }

    /**
     * Each refresh gets the count it compares against, so none is treated as changed. The lists
     * come from their caches, or from the network where a cache is empty.
     */
    private void loadDefaultConfig() {
        refreshStickers(getStickerReloadCount());
        refreshThemes(getThemeReloadCount());
        refreshMoreApps(getMoreAppReloadCount());
    }

    /**
     * Fewer than two stored themes counts as no cache, and fetchThemes(false) shows every fetched
     * item. With two or more and a changed count, fetchThemes(true) shows only the items that pass
     * ThemeUtils.filterUndownloaded. With an unchanged count, or offline, the stored themes are
     * shown.
     */
    private void refreshThemes(int requestCount) {
        final List<ThemeOnline> list = RealmManager.getInstance()
                .findAll(ThemeOnline.class);
        if (list.size() < 2) {
            if (DeviceUtils.isNetworkAvailable(this)) {
                fetchThemes(false);
            } else {
                updateThemeVisibility();
            }
        } else {
            if (requestCount != getThemeReloadCount()) {
                if (DeviceUtils.isNetworkAvailable(this)) {
                    fetchThemes(true);
                } else {
                    loadCachedThemes();
                }
            } else {
                loadCachedThemes();
            }
        }
    }

    /**
     * Realm results are read on the calling thread. Only the filtering runs on the work queue; the
     * append to themeList and the adapter refresh happen afterwards on post-execute.
     */
    private void loadCachedThemes() {
        // Read on the calling thread.
        final List<ThemeOnline> models = RealmManager.getInstance().findAll(ThemeOnline.class);
        WorkQueue.getInstance().execute(new WorkQueue.Callback() {
            private List<ThemeOnline> filtered;

            @Override
            public void doInBackground() {
                filtered = ThemeUtils.filterUndownloaded(models, false);
            }

            @Override
            public void onPostExecute() {
                // A null filter result leaves themeList as it is, but the adapter and the row
                // visibility are still refreshed.
                if (filtered != null) {
                    themeList.addAll(filtered);
                }
                themeAdapter.notifyDataSetChanged();
                updateThemeVisibility();
            }

            @Override
            public void onCancelled() {

            }
        });
    }

    private void fetchThemes(boolean isDefaultTheme) {
        MusicService service = (MusicService) RestClient
                .getInstance(MusicService.class).getCustomService();
        service.getThemes(DeviceUtils.getLanguageCode())
                .enqueue(new NetworkCallback<NetResponse<ThemeResponse>>() {
                    @Override
                    public void onSuccess(NetResponse<ThemeResponse> response) {
                        // A null response is ignored, so the theme row keeps its current state.
                        if (response == null) return;
                        if (response.getMeta().isSuccess()) {
                            ThemeResponse body = response.getData();
                            List<ThemeOnline> items = body.getThemeList();
                            if (themeList != null) {
                                // Fetched themes get ids 2, 3, 4 and so on in response order and
                                // are marked not downloaded. savePendingItem later deletes stored
                                // themes with id greater than 1, so stored themes with id 0 or 1
                                // are kept.
                                int id = 2;
                                for (ThemeOnline model : items) {
                                    model.setDownloaded(false);
                                    model.setId(id++);
                                }
                                // isDefaultTheme is true when stored themes already existed; then
                                // only the items passing filterUndownloaded are shown.
                                if (isDefaultTheme) {
                                    themeList.addAll(ThemeUtils.filterUndownloaded(items, false));
                                } else {
                                    themeList.addAll(items);
                                }
                            }
                            updateThemeVisibility();
                            themeAdapter.notifyDataSetChanged();
                            // Stores the count taken from remote config (1 unless a fetch changed
                            // it), so the next refresh with the same count reads from Realm.
                            saveThemeReloadCount(themeRequestCount);
                            // Persisting runs on a new thread that opens its own Realm instance,
                            // because Realm instances may only be used on the thread that opened
                            // them.
                            new Thread(() -> savePendingItem(items)).start();
                        }
                    }

                    // The delete, the reload step and the insert run as two separate transactions
                    // with reloading in between. The finally block closes the Realm instance even
                    // if a transaction throws.
                    private void savePendingItem(List<ThemeOnline> items) {
                        Realm realm = Realm.getDefaultInstance();
                        try {
                            realm.beginTransaction();
                            realm.where(ThemeOnline.class).greaterThan("id", 1).findAll().deleteAllFromRealm();
                            realm.commitTransaction();
                            if (isDefaultTheme) {
                                for (ThemeOnline pendingItem : items) {
                                    // Requires each thumb name to contain a dot; the folder is the
                                    // part before the first dot. Example: thumb beach.png gives
                                    // StoragePaths.extractDir + "/beach". Without a dot, indexOf
                                    // returns -1 and substring throws
                                    // StringIndexOutOfBoundsException.
                                    String folderName = pendingItem.getThumb().substring(0, pendingItem.getThumb().indexOf("."));
                                    String fileUrl = StoragePaths.extractDir + "/" + folderName;
                                    // Only themes whose extracted folder passes isThemeComplete
                                    // for their total file count are handed to
                                    // ThemeUtils.reloadTheme before the list is inserted.
                                    if (ThemeUtils.isThemeComplete(fileUrl, pendingItem.getTotalFiles())) {
                                        ThemeUtils.reloadTheme(pendingItem);
                                    }
                                }
                            }
                            realm.beginTransaction();
                            realm.insertOrUpdate(items);
                            realm.commitTransaction();

                        } finally {
                            realm.close();
                        }
                    }

                    @Override
                    public void onFailed(NetworkError error) {
                        // Network failure falls back to the themes stored in Realm.
                        loadCachedThemes();
                    }
                });
    }


    /**
     * preferAdmob is called on each init. Test mode passes fixed test identifiers with the test
     * flag set. Otherwise the native-ad keys from the AdMob and Facebook parameter sets are
     * passed. The manager is returned so initData can chain load().
     */
    private RewardedVideoManager initRewardedAds() {
        RewardedVideoManager.getInstance().preferAdmob();

        if (AdManager.getInstance().isTestMode()) {
            return RewardedVideoManager.getInstance().init(this,
                    "ca-app-pub-3940256099942544/5224354917",
                    "YOUR_PLACEMENT_ID",
                    true);
        }

        String idAdmob = AdManager
                .getInstance()
                .getKeyAdParameter()
                .getAdmobKeys().getNativeKey();
        String idFacebook = AdManager
                .getInstance()
                .getKeyAdParameter()
                .getFacebookKeys().getNativeKey();

        Logger.info("HomeActivity1", "REAL ADS: " + idFacebook);
        return RewardedVideoManager.getInstance()
                .init(this, idAdmob, idFacebook, false);
    }

    private void setupStickerList() {
        // The null check makes repeated calls keep the existing list and adapter; stickerList is
        // replaced only before the adapter is built around it.
        if (stickerAdapter == null) {
            stickerList = new ArrayList<>();
            stickerAdapter = new ListStickerNewAdapter(this, stickerList);
            rclStickerNew.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            rclStickerNew.setAdapter(stickerAdapter);
            rclStickerNew.setNestedScrollingEnabled(false);
            stickerAdapter.setOnItemClickListener(this);
        }
    }


    private void setupMenuLeft() {
        DisplayMetrics metrics = DeviceUtils.getDisplayMetrics();
        // The drawer panel gets the full screen width in pixels before the controller inflates its
        // three item layouts into it.
        layoutMenuLeft.getLayoutParams().width = metrics.widthPixels;
        menuLeftController = new MenuLeftController(this, layoutMenuLeft,
                R.layout.item_recommended_menu_left,
                R.layout.item_amazing_menu_left,
                R.layout.item_you_like_menu_left);
        menuLeftController.setListener(new MenuLeftListener() {
            @Override
            public void onMoreAppSelected(MoreApp moreApp) {
                trackAdEvent(AnalyticsEvent.DOWN_AD_HOUSE_LEFT);
            }

            @Override
            public void onAccountChanged(String account) {

            }
        });
        menuLeftController.setDefaultVersionCode(4);
        // The controller gets the same remote-config keys used here for more-app and update-check
        // counts, plus the same defaults.
        menuLeftController.setConfigKeys(
                "ALL_REQUEST_MORE_APP",
                "VIDEO_MAKER_REQUEST_CHECK_UPDATE_APP",
                DefaultSettings.getDefaults());

        AdManager.getInstance().loadNativeAd(this,
                layoutAdMenuLeft,
                NativeAdViews.createAdmobAppInstall300Menu(this),
                NativeAdViews.createFacebookAdvanced300Menu(this),
                ThumbHeight.HEIGHT_300DP,
                new AdHandler() {
                    @Override
                    public void load(AdNetwork adNetwork) {
                        // Only when AdMob serves the native ad is the container height fixed to
                        // 300dp converted to pixels; other networks keep the layout's height.
                        if (adNetwork == AdNetwork.ADMOB) {
                            final int thumderHeight = (int) DeviceUtils.dpToPx(
                                    ThumbHeight.HEIGHT_300DP.getHeight(), HomeActivity.this);
                            final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                                    layoutAdMenuLeft.getLayoutParams();
                            params.height = thumderHeight;
                            layoutAdMenuLeft.setLayoutParams(params);
                        }
                    }

                    @Override
                    public void show() {

                    }

                    @Override
                    public void destroy() {

                    }
                },
                menuLeftAdId);

        // These two views are hidden once the drawer is set up.
        btnStoreMenuLeft.setVisibility(View.INVISIBLE);
        txtAdTop.setVisibility(View.INVISIBLE);
    }

    private void refreshMenuLeft() {
        // Null-guarded because suggested-app loading can reach this before setupMenuLeft has built
        // the controller.
        if (menuLeftController != null) {
            menuLeftController.loadMoreApps();
        }
    }

    private void loadBannerAds() {
        // Both banners are requested with a 250dp card height, but an AdMob result resizes its
        // container to 300dp, converted here once for both.
        final int bannerHeight = (int) DeviceUtils.dpToPx(
                ThumbHeight.HEIGHT_300DP.getHeight(), this);
        AdManager.getInstance().loadBannerAd(this,
                layoutAdTop,
                CardHeight.HEIGHT_250DP,
                new AdHandler() {
                    @Override
                    public void load(AdNetwork adNetwork) {
                        // When a network other than AdMob fills the top slot, the whole top banner
                        // root is hidden instead of resized.
                        if (adNetwork == AdNetwork.ADMOB) {
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                                    layoutAdTop.getLayoutParams();
                            params.height = bannerHeight;
                            layoutAdTop.setLayoutParams(params);
                        } else {
                            rootBannerTop.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void show() {

                    }

                    @Override
                    public void destroy() {

                    }
                },
                topBannerAdId);

        AdManager.getInstance().loadBannerAd(this,
                layoutAdBottom,
                CardHeight.HEIGHT_250DP,
                new AdHandler() {
                    @Override
                    public void load(AdNetwork adNetwork) {
                        // An empty click listener on the container consumes taps on the container
                        // itself.
                        layoutAdBottom.setOnClickListener(v -> {
                        });

                        if (adNetwork == AdNetwork.ADMOB) {
                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)
                                    layoutAdBottom.getLayoutParams();
                            params.height = bannerHeight;
                            layoutAdBottom.setLayoutParams(params);
                        } else {
                            imgApp2.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void show() {

                    }

                    @Override
                    public void destroy() {

                    }
                },
                bottomBannerAdId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
    }

    /**
     * Closes the start drawer if it is open, otherwise opens it; no interstitial is involved.
     */
    public void showDefaultInterstitial() {
        if (mDrawerLayout.isDrawerOpen(8388611)) {
            mDrawerLayout.closeDrawer(8388611);
        } else {
            mDrawerLayout.openDrawer(8388611);
        }
    }

    /**
     * Destroys the Facebook interstitial and resets AdTimer before finishing, so a new launch
     * starts with a fresh ad timer.
     */
    private void exitApp() {
        FacebookAdManager.getInstance().destroyInterstitial();
        AdTimer.getInstance().reset();
        finish();
    }

    /**
     * The dialog cannot be cancelled by touch or back. Its exit button finishes through exitApp,
     * and KEY_RELOAD and DEFAULT_ID give it the remote key and defaults for its own app list.
     */
    private void showSuggestDialog() {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_RELOAD", "ALL_REQUEST_MORE_APP");
        bundle.putSerializable("DEFAULT_ID", DefaultSettings.getDefaults());
        suggestDialog = MoreAppSuggestDialog.newInstance(bundle);
        suggestDialog.setListener(suggestListener);
        suggestDialog.setCancelable(false);
        showDialogFragment(suggestDialog);
    }

    private boolean isSavedVideosVisible() {
        return (homeScrollView.getVisibility() == View.VISIBLE);
    }

    /**
     * super.onBackPressed is not called, so back on its own does not finish the activity. It
     * closes an open drawer, and with the home view showing it opens the exit dialog when
     * fullBannerDialog is null or was dismissed. Otherwise it makes the home scroll view visible
     * again.
     */
    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(8388611)) {
            showDefaultInterstitial();
        } else {
            if (isSavedVideosVisible()) {
                if (fullBannerDialog != null && fullBannerDialog.wasDismissed()) {
                    showSuggestDialog();
                } else if (fullBannerDialog == null) {
                    showSuggestDialog();
                }
            } else {
                homeScrollView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Saved videos are read and sorted on a background thread. videoList is cleared and refilled,
     * and the adapter notified, only in onPostExecute.
     */
    private void loadSavedVideos() {
        WorkQueue.getInstance().execute(new WorkQueue.Callback() {
            @Override
            public void doInBackground() {
                List<Video> videos = VideoUtils.getSavedVideos(HomeActivity.this);
                if (videos != null) {
                    // Sorting happens off the main thread; a null result leaves sortedVideos null,
                    // and the list is then just cleared.
                    sortedVideos = sortVideosByDuration(videos);
                }
                // Checked separately from the list, so the gallery row can stay visible when files
                // exist in the base folder but none came back from getSavedVideos.
                hasSavedVideos = VideoUtils.hasVideoFiles(StoragePaths.baseDir);
            }

            private List<Video> sortedVideos;

            @Override
            public void onPostExecute() {
                videoList.clear();
                if (sortedVideos != null) {
                    videoList.addAll(sortedVideos);
                }
                savedVideoAdapter.notifyDataSetChanged();
                // With the reverse, stack-from-end layout set in setupSavedVideos, this scrolls
                // toward the highest position.
                savedVideoRecycler.scrollToPosition(videoList.size());
                updateSavedVideosVisibility(hasSavedVideos);
            }

            @Override
            public void onCancelled() {

            }
        });
    }

    /**
     * Sorts the given list in place by ascending duration and returns that same list; null or
     * empty input is returned unchanged.
     */
    private List<Video> sortVideosByDuration(final List<Video> videos) {
        if (videos != null && !videos.isEmpty()) {
            DeviceUtils.sort(videos, (o1, o2) -> compareVideoDuration(o1, o2));
        }
        return videos;
    }

    /**
     * Compares explicitly rather than subtracting, so durations far apart cannot overflow an int
     * result. Example: 90000 vs 30000 gives 1, and equal durations give 0.
     */
    private static int compareVideoDuration(Video o1, Video o2) {
        long duration1 = o1.getDuration();
        long duration2 = o2.getDuration();
        if (duration1 > duration2) {
            return 1;
        } else if (duration1 < duration2) {
            return -1;
        }
        return 0;
    }

    private void updateSavedVideosVisibility(boolean hasSavedVideos) {
        if (videoList != null) {
            // The row is hidden only when the list is empty and no video files were found; either
            // one alone keeps it visible.
            galleryLayout.setVisibility((videoList.isEmpty() && !hasSavedVideos) ? View.GONE : View.VISIBLE);
        }
    }

    private void setupSavedVideos() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        // Reverse layout puts item 0 at the end side of the horizontal list, and stack-from-end
        // anchors content there.
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);

        savedVideoAdapter = new YourGalleryAdapter(this, videoList, 0);
        savedVideoAdapter.setListener(this);
        savedVideoRecycler.setLayoutManager(layoutManager);
        savedVideoRecycler.setAdapter(savedVideoAdapter);
    }

    @Override
    public void onGalleryItemClick(int position) {
        try {
            disableFileUriExposure();
            String outputFile = videoList.get(position).getPath();
            openVideoFile(outputFile);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.message_can_not_play_video, Toast.LENGTH_SHORT).show();
        }
    }

    public void disableFileUriExposure() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                // disableDeathOnFileUriExposure is not public API, so it is found and invoked by
                // reflection. Any failure is only printed and the caller continues.
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    private void openVideoFile(String url) throws ActivityNotFoundException {
        ShareUtils.getInstance().allowFileUriExposure();

        Uri uri = Uri.fromFile(new File(url));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setDataAndType(uri, "video/mp4");
        startActivity(intent);
    }

    @Override
    public void onPermissionResult() {
        super.onPermissionResult();
        Logger.info("ttt", "====: onNextPermission");
        // Saved videos and remote config both need storage and adapters, so both start only once
        // permission is granted, and again on each grant.
        loadSavedVideos();
        fetchConfigIfOnline();
    }

    private void bindViews() {
        trimmerLayout = (LinearLayout) findViewById(R.id.ll_Trimmer);
        joinerLayout = (LinearLayout) findViewById(R.id.ll_Joiner);
        mp3Layout = (LinearLayout) findViewById(R.id.ll_Mp3);
        rateUsLayout = (LinearLayout) findViewById(R.id.ll_rate_us);
        showMoreText = (TextView) findViewById(R.id.tv_home_show_more);
        galleryLayout = (RelativeLayout) findViewById(R.id.ll_your_gallery);
        headerAdsLayout = (LinearLayout) findViewById(R.id.ll_header_ads);
        homeScrollView = (NestedScrollView) findViewById(R.id.rcroll_home);
        savedVideoRecycler = (RecyclerView) findViewById(R.id.recycler_menu_video_saved);

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.shake);
        // The shake animation is attached to the header ad icon here.
        ivHeaderAds.setAnimation(animation);
        // Both are created before initData runs fetchRemoteConfig, which uses them.
        appConfigManager = UiHandler.create();
        bazookaManager = AudioFileManager.getInstance(this);
    }

    @RequiresApi
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty permissions array, as in a cancelled request, is ignored.
        if (permissions.length == 0) {
            return;
        }
        // Checks the current grant state of the first permission, not just the result array. Only
        // request code 102 is handled, and the grant path also needs grantResults[0] to be
        // granted.
        if (ActivityCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case 102:
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        onPermissionResult();
                    }
                    break;
            }
        } else {
            // The denial branch checks the rationale for READ_EXTERNAL_STORAGE whatever permission
            // was requested; when no rationale is due, the settings dialog is shown.
            String permission = android.Manifest.permission.READ_EXTERNAL_STORAGE;
            switch (requestCode) {
                case 102:
                    if (this.shouldShowRequestPermissionRationale(permission)) {
                        //  Người dùng từ chối lần đầu nhưng chưa tick never show again
                    } else {
                        //  Người dung tick never show again
                        PermissionUtils.showSettingsDialog(this, false, false);
                    }
                    break;
            }
        }
    }

    private boolean isClickAllowed() {
        // elapsedRealtime is monotonic, so changing the device clock does not affect the window.
        // Example: accepted at 5000 ms, a click at 5600 is rejected and lastClickTime stays 5000,
        // and a click at 6100 is accepted.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return false;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        return true;
    }

    private void loadAdWithDialog(final AdHandler handler) {
        // When a Facebook interstitial is loaded, a loading dialog is shown for 800 ms before the
        // handler is passed to AdManager. Otherwise the handler is passed right away.
        if (AdManager.getInstance().isInterstitialFacebookLoaded()) {
            AlertDialog alertDialog = DialogUtils.showLoading(this);
            WorkQueue.getInstance().postDelayed(() -> showAdAfterDialog(alertDialog, handler), 800);
        } else {
            AdManager.getInstance().setAdListener(handler);
        }
    }

    private void showAdAfterDialog(AlertDialog dialog, AdHandler handler) {
        DialogUtils.dismiss(this, dialog);
        AdManager.getInstance().setAdListener(handler);
    }

    private void openMyVideos() {
        // Opens MyVideoActivity directly when the launch ad was just shown, when AdTimer is
        // running, or when it is neither running nor expired. Only an expired timer goes through
        // the ad handler, whose show callback opens the screen.
        if (showFullAd) {
            openMyVideosScreen();
        } else if (AdTimer.getInstance().isRunning()) {
            openMyVideosScreen();
        } else if (AdTimer.getInstance().isExpired()) {
            loadAdWithDialog(new AdHandler() {
                @Override
                public void show() {
                    openMyVideosScreen();
                }

                @Override
                public void pause() {
                    // While the ad is paused, ClickGuard disables its views.
                    ClickGuard.disableViews();
                }

                @Override
                public void load(AdNetwork adNetwork) {

                }

                @Override
                public void destroy() {

                }
            });
        } else {
            openMyVideosScreen();
        }
    }

    private void openMyVideosScreen() {
        // Clears the launch-ad flag and restarts AdTimer, so a second visit soon after skips the
        // ad through the isRunning branch.
        showFullAd = false;
        AdTimer.getInstance().start();
        Intent intent2 = new Intent(this, MyVideoActivity.class);
        startActivity(intent2);
    }

    @Override
    protected void onDestroy() {
        // Uses the same process-wide keys passed when the three ads were loaded.
        AdManager.getInstance().destroyAds(topBannerAdId);
        AdManager.getInstance().destroyAds(bottomBannerAdId);
        AdManager.getInstance().destroyAds(menuLeftAdId);
        RewardedVideoManager.getInstance().onDestroy(this);
        isResumed = false;
        if (isFinishing()) {
            isResumed = false;
            // refreshTimer is cancelled only when the activity is finishing, not on a
            // configuration-change recreate.
            if (refreshTimer != null) refreshTimer.cancel();
        }
        // Unregistered before super.onDestroy, while the activity context is still valid.
        unregisterScreenReceiver();
        super.onDestroy();
    }

    private void unregisterScreenReceiver() {
        if (screenChangerReceiver != null) {
            unregisterReceiver(screenChangerReceiver);
        }
    }

    @Override
    public void onItemClick(int position) {
        showStickerDownloadDialog(position);
    }

    private void showStickerDownloadDialog(int position) {
        Bundle bundle = new Bundle();
        // The dialog gets the whole sticker list and the tapped index. It is added through a
        // fragment transaction with a fixed tag and cannot be cancelled, so it closes through
        // refreshStickersAfterDownload.
        bundle.putInt("position", position);
        bundle.putParcelableArrayList("BUNDLE_LIST_DOWNLOAD_STICKER", stickerList);
        stickerDownloadDialog = DialogDownloadStickerInMenu.newInstance(bundle);
        stickerDownloadDialog.setCallback(this);
        stickerDownloadDialog.setCancelable(false);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(stickerDownloadDialog, "dialogDownloadStickerInMenu");
        ft.commit();
    }

    @Override
    public void onDone() {
        refreshStickersAfterDownload();
    }

    private void refreshStickersAfterDownload() {
        // Rebuilds the list without the stickers whose folder now has all its images. The dialog
        // is dismissed only when the activity is not finishing, and the row is hidden if nothing
        // is left.
        List<ListSticker> items = filterDownloadedStickers(stickerList);
        stickerList.clear();
        stickerList.addAll(items);
        stickerAdapter.notifyDataSetChanged();
        if (stickerDownloadDialog != null && !isFinishing()) {
            stickerDownloadDialog.dismiss();
        }
        updateStickerVisibility();
    }

    @Override
    public void onUnlock() {
        unlockAndDownload(UnlockTarget.STICKER);
    }

    private void cacheMoreApps(String json) {
        PreferenceUtils.putString("SHARE_PREFS_MORE_APP", json);
    }

    private String getCachedMoreApps() {
        return PreferenceUtils.getString("SHARE_PREFS_MORE_APP", "");
    }

    private void cacheStickers(String data) {
        PreferenceUtils.putString("SHARE_CACHE_STICKER_NEW", data);
    }

    private String getCachedStickers() {
        return PreferenceUtils.getString("SHARE_CACHE_STICKER_NEW", "");
    }

    private void fetchStickers() {
        // The path segment is relative to the API service's base URL; the language code selects
        // localized data.
        getApiService()
                .getListSticker("App/VideoEditor/Stickers/VideoMaker_BVE_get_stickers.php", DeviceUtils.getLanguageCode())
                .enqueue(new NetworkCallback<NetResponse<Data>>() {
                    @Override
                    public void onSuccess(NetResponse<Data> response) {
                        Logger.info("HomeActivity1", "requestListStickerNew > onSuccess()");
                        Data data = response.getData();
                        // A null sticker list in the response falls back to the cache instead of
                        // caching nothing.
                        if (data.getListStickers() != null) {
                            List<ListSticker> listSticker = data.getListStickers();
                            for (ListSticker sticker : listSticker) {
                                // Stickers with a non-empty type get their back thumbnail
                                // rewritten to an absolute URL. Example: a.png becomes
                                // NetworkConfig.getBaseUrl() +
                                // "App/VideoEditor/Stickers/Sticker_IMG_Pack/a.png". The cache
                                // stores the rewritten URLs, so loadCachedStickers does not
                                // rewrite them again.
                                if (!TextUtils.isEmpty(sticker.getTypeSticker())) {
                                    String fileName = NetworkConfig.getBaseUrl() + "App/VideoEditor/Stickers/Sticker_IMG_Pack/" + sticker.getThumbBack();
                                    sticker.setThumbBack(fileName);
                                }
                            }
                            data.setListStickers(listSticker);
                            String json = new Gson().toJson(data);
                            cacheStickers(json);
                            // Storing the remote count marks this download as current, so a later
                            // refresh with the same count reads the cache.
                            saveStickerReloadCount(stickerRequestCount);
                            addStickers(filterDownloadedStickers(listSticker));
                            updateStickerVisibility();
                        } else {
                            loadCachedStickers();
                        }
                    }

                    @Override
                    public void onFailed(NetworkError error) {
                        if (error != null) {
                            Logger.error("HomeActivity1", "MENU ERR: " + error.getMessage());
                            Logger.error("HomeActivity1", "MENU ERR: " + error.getStatusCode());
                        }
                        loadCachedStickers();
                    }
                });
    }

    /**
     * Appends to what stickerList already holds.
     */
    private void addStickers(List<ListSticker> items) {
        stickerList.addAll(items);
        stickerAdapter.notifyDataSetChanged();
    }

    /**
     * The same rules as refreshMoreApps: an empty cache means download if online, a changed count
     * means download when online or use the cache offline, and an equal count means use the cache.
     */
    private void refreshStickers(int requestCount) {
        String json = getCachedStickers();
        if (TextUtils.isEmpty(json)) {
            if (DeviceUtils.isNetworkAvailable(this)) {
                fetchStickers();
            } else {
                updateStickerVisibility();
            }
        } else {
            if (requestCount != getStickerReloadCount()) {
                if (DeviceUtils.isNetworkAvailable(this)) {
                    fetchStickers();
                } else {
                    loadCachedStickers();
                }
            } else {
                loadCachedStickers();
            }
        }
    }

    private void updateStickerVisibility() {
        llNewSticker.setVisibility(stickerList.isEmpty() ? View.GONE : View.VISIBLE);
    }


    /**
     * Stored reload counts default to 1, the same starting value as the request fields. On a first
     * launch the cache is empty, and that is checked before the counts are compared.
     */
    private int getStickerReloadCount() {
        return PreferenceUtils.getInt("RELOAD_LIST_STICKER", 1);
    }

    private void saveStickerReloadCount(int value) {
        PreferenceUtils.putInt("RELOAD_LIST_STICKER", value);
    }

    private int getThemeReloadCount() {
        return PreferenceUtils.getInt("RELOAD_LIST_THEME", 1);
    }

    private void saveThemeReloadCount(int value) {
        PreferenceUtils.putInt("RELOAD_LIST_THEME", value);
    }

    private void saveMoreAppReloadCount(int value) {
        PreferenceUtils.putInt("RELOAD_MORE_APP", value);
    }

    private int getMoreAppReloadCount() {
        return PreferenceUtils.getInt("RELOAD_MORE_APP", 1);
    }

    private void saveUpdateReloadCount(int value) {
        PreferenceUtils.putInt("RELOAD_CHECK_UPDATE", value);
    }

    private void saveTimeDelayRpm(int value) {
        PreferenceUtils.putInt("RELOAD_TIME_DELAY_RPM", value);
    }

    private int getTimeDelayRpm() {
        // 2000 is the ClickGuard delay used until remote config stores another value.
        return PreferenceUtils.getInt("RELOAD_TIME_DELAY_RPM", 2000);
    }

    private void saveDecreaseRpmEnabled(boolean enabled) {
        PreferenceUtils.putBoolean("RELOAD_ENABLE_DECREASE_RPM", enabled);
    }

    private boolean isDecreaseRpmEnabled() {
        return PreferenceUtils.getBoolean("RELOAD_ENABLE_DECREASE_RPM", false);
    }

    private void loadCachedStickers() {
        String json = getCachedStickers();
        // Nothing is added, and visibility is left alone, when no sticker JSON is cached.
        if (!TextUtils.isEmpty(json)) {
            Data data = new Gson().fromJson(json, Data.class);
            // The cached Data must contain a non-null sticker list, because
            // filterDownloadedStickers reads its size.
            List<ListSticker> data1 = filterDownloadedStickers(data.getListStickers());
            addStickers(data1);
            updateStickerVisibility();
        }
    }

    /**
     * Keeps stickers whose extracted folder under StoragePaths.extractDir fails
     * AssetCopier.hasFileCount for that sticker's total image count. The input list must be
     * non-null.
     */
    private List<ListSticker> filterDownloadedStickers(List<ListSticker> stickers) {
        List<ListSticker> stickers1 = new ArrayList<>();
        for (int i = 0, size = stickers.size(); i < size; i++) {
            ListSticker sticker = stickers.get(i);
            if (!AssetCopier.hasFileCount(StoragePaths.extractDir + "/" + sticker.getFolder(),
                    (sticker.getTotalImage()))) {
                stickers1.add(sticker);
            }
        }
        return stickers1;
    }


    private void setupThemeList() {
        // The null check keeps the existing list and adapter on repeated calls, so themeList is
        // replaced only before the adapter is built around it.
        if (themeAdapter == null) {
            themeList = new ArrayList<>();
            themeAdapter = new ThemeNewMenuAdapter(this, themeList);
            rclThemeNew.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            rclThemeNew.setAdapter(themeAdapter);
            rclThemeNew.setNestedScrollingEnabled(false);
            themeAdapter.setListener(this);
        }
    }

    @Override
    public void onThemeSelected(int position) {
        // Out-of-range positions are ignored. The accepted position is remembered because the
        // download dialog's success callback is used to remove that row.
        if (position >= 0 && position < themeList.size()) {
            selectedThemePosition = position;
            showThemeDownloadDialog(themeList.get(position), position);
        }
    }

    private void showThemeDownloadDialog(ThemeOnline model, int position) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("BUNDLE_THEME_DOWNLOAD_THEME", model);
        bundle.putInt("BUNDLE_THEME_DOWNLOAD_POSITION", position);

        themeDownloadDialog = DialogDownLoadThemeMenu.newInstance(bundle);
        themeDownloadDialog.setCancelable(false);
        themeDownloadDialog.setListener(this);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(themeDownloadDialog, "dialogDownLoadThemeMenu");
        ft.commit();
    }

    /**
     * Called by the download dialog on success; both arguments are ignored and
     * selectedThemePosition decides which row is removed.
     */
    @Override
    public void onThemeSelected(ThemeOnline model, int position) {
        removeDownloadedTheme();
    }

    private void removeDownloadedTheme() {
        // The range check protects against themeList having shrunk since the dialog opened. The
        // dialog is dismissed and visibility updated even when nothing is removed.
        if (selectedThemePosition >= 0 && selectedThemePosition < themeList.size()) {
            themeList.remove(selectedThemePosition);
            themeAdapter.notifyItemRemoved(selectedThemePosition);
            themeAdapter.notifyDataSetChanged();
        }
        if (themeDownloadDialog != null) {
            themeDownloadDialog.dismiss();
        }
        updateThemeVisibility();
    }

    private void refreshThemesAfterDownload() {
        // Rebuilds the list through filterUndownloaded with true after a theme download broadcast,
        // replacing the contents in place so the adapter keeps the same list instance.
        List<ThemeOnline> items = ThemeUtils.filterUndownloaded(themeList, true);
        themeList.clear();
        themeList.addAll(items);
        themeAdapter.notifyDataSetChanged();
        updateThemeVisibility();
    }

    private void updateThemeVisibility() {
        llNewTheme.setVisibility(themeList.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onUnlockRequested() {
        unlockAndDownload(UnlockTarget.THEME);
    }

    private void unlockAndDownload(UnlockTarget target) {
        // Picks the analytics placement for the target, which is passed to AdHelper.showAd before
        // the rewarded video.
        AnalyticsEvent placement = (target == UnlockTarget.STICKER)
                ? AnalyticsEvent.UNLOCK_STICKER_IN_MENU
                : AnalyticsEvent.UNLOCK_THEME_IN_MENU;
        trackAdEvent(placement);
        // A detached manager is set up again before showing; load is not called on this path.
        if (RewardedVideoManager.getInstance().isDetached()) {
            initRewardedAds();
        }
        DialogUtils.getInstance().showLoading(this,
                getString(R.string.message_loading_ads));

        // The loading dialog is hidden when the video starts, fails, or closes without a reward.
        // On a reward, the pending download is resumed by posting to WorkQueue.
        RewardedVideoManager.getInstance().show(new AdStateListener() {
            @Override
            public void onVideoRewarded() {
                Logger.info("HomeActivity1", "UNLOCKED. DOWNLOAD STICKER");
                WorkQueue.getInstance().post(() -> resumeDownload(target));
            }

            private void resumeDownload(UnlockTarget target) {
                // Resumes the download in the dialog for the target; if that dialog was never
                // opened, the reward has no effect here.
                if (target == UnlockTarget.STICKER) {
                    if (stickerDownloadDialog != null) {
                        stickerDownloadDialog.onDownloadRequested();
                    }
                } else if (target == UnlockTarget.THEME) {
                    if (themeDownloadDialog != null) {
                        themeDownloadDialog.resumeDownload();
                    }
                }
            }

            @Override
            public void onAdFailed() {
                DialogUtils.getInstance().hideLoading(HomeActivity.this);
                WorkQueue.getInstance().post(() -> showBusyToast());
            }

            private void showBusyToast() {
                ToastUtils.show(R.string.text_video_system_busy,
                        Toast.LENGTH_LONG);
            }

            @Override
            public void onVideoClosedWithoutReward() {
                DialogUtils.getInstance().hideLoading(HomeActivity.this);
            }

            @Override
            public void onVideoStarted() {
                DialogUtils.getInstance().hideLoading(HomeActivity.this);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onDestroy keeps the receiver active while
        // the activity is stopped, so downloads finished in other screens still refresh this one.
        registerScreenReceiver();
    }

    @Override
    public void onAppFeatureSelected(int position) {
        trackAdEvent(AnalyticsEvent.DOWN_AD_HOUSE_MENU);
        // The position comes from moreAppAdapter, which shows moreAppList, so it indexes that same
        // list.
        DeviceUtils.openPlayStore(this, moreAppList.get(position).getPackageName());
    }

    private void registerScreenReceiver() {
        // Unregistering first keeps a repeated onStart from leaving two receivers registered.
        unregisterScreenReceiver();
        screenChangerReceiver = new ChangerScreenHome();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_CHANGER_THEME_STICKER");
        intentFilter.addAction("ACTION_VIDEO_GALLERY");
        registerReceiver(screenChangerReceiver, intentFilter);
    }

    public class ChangerScreenHome extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null) {
                // KEY_DOWNLOAD_THEME_SUCCESS equal to 2019 refreshes themes. Any other value,
                // including the default -1 when the extra is missing, refreshes stickers.
                if (intent.getAction().equals("ACTION_CHANGER_THEME_STICKER")) {
                    int resultCode = intent.getIntExtra("KEY_DOWNLOAD_THEME_SUCCESS", -1);
                    if (resultCode == 2019) {
                        refreshThemesAfterDownload();
                    } else {
                        refreshStickersAfterDownload();
                    }
                } else if (intent.getAction().equals("ACTION_VIDEO_GALLERY")) {
                    // A gallery broadcast reloads saved videos from storage on the work queue.
                    loadSavedVideos();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        isResumed = false;
        super.onPause();
    }

    private void trackAdEvent(AnalyticsEvent placement) {
        // Passes the placement to AdHelper.showAd; used for drawer app taps, suggested-app taps
        // and unlock requests.
        AdHelper.showAd(this, placement);
    }

    private enum UnlockTarget {
        THEME,
        STICKER
    }

    /**
     * Left empty: clicks on this screen's views are delivered to OnCustomClick through
     * DeviceUtils.setOnCustomClick.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_menu_container;
    }


}
