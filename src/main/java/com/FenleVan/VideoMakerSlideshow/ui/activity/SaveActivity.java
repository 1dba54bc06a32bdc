/*
 * Shows the exported video or MP3 after a save. It plays the file in a MediaPlayer drawn on a
 * surface, with a light controller on top, and offers share targets, a native ad, a rate dialog
 * and a list of other apps. initData reads the intent and checks that the file exists. It then
 * builds the app list and the controller and starts loading the app list. The MediaPlayer itself
 * is created in surfaceCreated and released in surfaceDestroyed, so playback starts only after the
 * surface exists and onPrepared fires. The app list comes from the network, from a Firebase Remote
 * Config comparison, or from JSON cached in preferences. A timeout races the config fetch through
 * the configFetched and configTimedOut flags.
 */
package com.FenleVan.VideoMakerSlideshow.ui.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import ads.AdManager;
import lansatix.ThumbHeight;
import lansatix.adapter.ItemAdapter;
import lansatix.callback.AdHandler;
import lansatix.callback.AdNetwork;
import lansatix.callback.CustomClickListener;
import lansatix.mediacontroller.ResizeSurfaceView;
import lansatix.mediacontroller.VideoControllerViewLight;
import lansatix.util.DeviceUtils;
import lansatix.util.DialogUtils;
import lansatix.util.FileUtils;
import lansatix.util.Logger;
import lansatix.util.ShareUtils;
import lansatix.util.PreferenceUtils;
import lansatix.util.ToastUtils;

import com.FenleVan.VideoMakerSlideshow.BaseActivity;
import com.FenleVan.VideoMakerSlideshow.ads.NativeAdViews;
import com.FenleVan.VideoMakerSlideshow.config.DefaultSettings;
import com.FenleVan.VideoMakerSlideshow.model.Video;
import com.FenleVan.VideoMakerSlideshow.ui.adapter.AppFeatureAdapter;
import com.FenleVan.VideoMakerSlideshow.util.AdHelper;
import com.FenleVan.VideoMakerSlideshow.util.AppPreferences;
import com.privoza.analytics.AnalyticsEvent;
import com.privoza.analytics.AudioFileManager;
import com.privoza.analytics.RemoteConfigKeys;
import com.privoza.analytics.UiHandler;
import com.privoza.networklibs.core.model.ListMoreApp;
import com.privoza.networklibs.core.model.MoreApp;
import com.privoza.networklibs.core.network.NetResponse;
import com.privoza.networklibs.core.network.NetworkCallback;
import com.privoza.networklibs.core.network.NetworkError;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.raltavan.fragment.RateUsDialogFragment;
import com.videomaker.photos.music.videoeditor.slideshow.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One object receives the player, surface, controller, click and rate callbacks, so they all share
 * the fields below.
 */
public class SaveActivity extends BaseActivity implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback,
        ItemAdapter.ClickListener, CustomClickListener, VideoControllerViewLight.MediaPlayerControl,
        RateUsDialogFragment.RateListener {

    /**
     * Built once when the class loads, from the time in milliseconds with "1" appended. Every
     * instance in the process therefore shares the same ad request id, and onDestroy passes the
     * same id to destroyAds.
     */
    private static final String adRequestId = System.currentTimeMillis() + "1";

    /**
     * outputType decides between video and audio handling throughout; only the exact string
     * "VIDEO" counts as video. videoPath holds the path of either kind of file.
     */
    private String outputType, videoPath = "";
    /**
     * Drives three things: whether the home button is visible, whether back asks for confirmation,
     * and whether the rate dialog may appear.
     */
    private boolean fromVideoEditor = false;
    /**
     * Set in onVideoSizeChanged; onConfigurationChanged resizes the surface only once both are
     * positive.
     */
    private int videoWidth, videoHeight;
    /**
     * isLoading is what isComplete reports to the controller. configTimedOut and configFetched
     * settle the race between the remote config fetch and the timeout in fetchRemoteConfig.
     */
    private boolean isLoading, configTimedOut = false;
    private boolean configFetched = false;
    private SurfaceHolder surfaceHolder;

    private MediaPlayer mediaPlayer;
    private VideoControllerViewLight videoController;

    private AppFeatureAdapter appFeatureAdapter;
    private List<MoreApp> moreApps;
    private RateUsDialogFragment rateUsDialog;
    private AudioFileManager audioFileManager;
    private UiHandler uiHandler;
    /**
     * Starts at 1, which matches the default of getMoreAppReloadCount. A successful config fetch
     * replaces it, and handleResponse persists it so later comparisons see the new value.
     */
    private int moreAppRequestCount = 1;

    @BindView(R.id.layout_ad_save_video) LinearLayout layoutAd;
    @BindView(R.id.img_save_share_google) ImageView imgSaveShareGoogle;
    @BindView(R.id.img_save_share_more) ImageView imgSaveShareMore;
    @BindView(R.id.img_save_share_instagram) ImageView imgSaveShareInstagram;
    @BindView(R.id.linear_rate_save) LinearLayout layoutRate;
    @BindView(R.id.img_save_share_whatsapp) ImageView imgSaveShareWhatsapp;
    @BindView(R.id.ln_save_share_twitter) LinearLayout lnSaveShareTwitter;
    @BindView(R.id.img_save_share_twitter) ImageView imgSaveShareTwitter;
    @BindView(R.id.ln_save_share_whatsapp) LinearLayout lnSaveShareWhatsapp;
    @BindView(R.id.ln_save_share_instagram) LinearLayout lnSaveShareInstagram;
    @BindView(R.id.img_save_share_messenger) ImageView imgSaveShareMessenger;
    @BindView(R.id.ln_save_share_message) LinearLayout lnSaveShareGoogle;
    @BindView(R.id.ln_save_share_more) LinearLayout lnSaveShareMore;
    @BindView(R.id.ln_save_share_messenger) LinearLayout lnSaveShareMessenger;
    @BindView(R.id.ln_save_share_facebook) LinearLayout lnSaveShareFacebook;
    @BindView(R.id.img_save_share_facebook) ImageView imgSaveShareFacebook;
    @BindView(R.id.videoSurface) ResizeSurfaceView mVideoSurface;
    @BindView(R.id.loading) ProgressBar mLoadingView;
    @BindView(R.id.ln_save_share_wechat) LinearLayout lnSaveShareWechat;
    @BindView(R.id.img_youtobe) ImageView imgyoutobe;
    @BindView(R.id.save_video_container) RelativeLayout contentViewVideo;
    @BindView(R.id.videoSurfaceContainer) FrameLayout videoSurfaceContainer;
    @BindView(R.id.ln_save_toolbar_back) LinearLayout lnSaveToolbarBack;
    @BindView(R.id.img_save_back) ImageView imgSaveBack;
    @BindView(R.id.txt_save_video_home) TextView txtSaveVideoHome;
    @BindView(R.id.img_save_home) ImageView imgSaveHome;
    @BindView(R.id.ln_save_home) LinearLayout lnSaveHome;
    @BindView(R.id.img_save_features) ImageView imgSaveFeatures;
    @BindView(R.id.rcv_save_app_ad) RecyclerView rcvSaveAppAd;
    @BindView(R.id.img_save_mp3) ImageView img_save_mp3;
    @BindView(R.id.text_share_wechat_zalo) TextView txtZaloWeChat;
    @BindView(R.id.txt_save_describe) TextView txtSaveDescribe;
    @BindView(R.id.txt_save_file_path) TextView txtSaveFilePath;

    @Override
    public int getLayoutId() {
        return R.layout.activity_save;
    }

    @Override
    protected void beforeSetContentView() {
        hideTitleBar(this);
        enterImmersiveMode(this);
    }

    @Override
    @SuppressLint("ResourceType")
    protected void initViews() {
        scaleViewToWidth(imgSaveHome, 50, 50);
        scaleViewToWidth(imgSaveBack, 12, 23);
        scaleViewToWidth(imgSaveShareFacebook, 129, 129);
        scaleViewToWidth(imgSaveShareTwitter, 129, 129);
        scaleViewToWidth(imgyoutobe, 192, 91);
        scaleViewToWidth(imgSaveShareInstagram, 129, 129);
        scaleViewToWidth(imgSaveShareMessenger, 129, 129);
        scaleViewToWidth(imgSaveShareWhatsapp, 129, 129);
        scaleViewToWidth(imgSaveShareGoogle, 129, 129);
        scaleViewToWidth(imgSaveShareMore, 129, 129);
        scaleViewToWidth(imgSaveFeatures, 34, 34);

        // Each clickable container is routed to OnCustomClick; a new button also needs a case in
        // that switch.
        DeviceUtils.setOnCustomClick(lnSaveToolbarBack, this);
        DeviceUtils.setOnCustomClick(lnSaveShareFacebook, this);
        DeviceUtils.setOnCustomClick(lnSaveShareTwitter, this);
        DeviceUtils.setOnCustomClick(lnSaveShareWechat, this);
        DeviceUtils.setOnCustomClick(lnSaveShareInstagram, this);
        DeviceUtils.setOnCustomClick(lnSaveShareMessenger, this);
        DeviceUtils.setOnCustomClick(lnSaveShareWhatsapp, this);
        DeviceUtils.setOnCustomClick(lnSaveShareGoogle, this);
        DeviceUtils.setOnCustomClick(lnSaveShareMore, this);
        DeviceUtils.setOnCustomClick(lnSaveHome, this);
        DeviceUtils.setOnCustomClick(layoutRate, this);

        loadAds();
    }

    @Override
    protected void initData() {
        // Extras read here: "video" (a parcelable Video), "VIDEO_EDITOR", "type" and, for audio,
        // "music".
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            Video video = bundle.getParcelable("video");
            fromVideoEditor = bundle.getBoolean("VIDEO_EDITOR", false);
            // INVISIBLE rather than GONE keeps the home button's space in the toolbar layout.
            lnSaveHome.setVisibility(fromVideoEditor ? View.VISIBLE : View.INVISIBLE);

            outputType = getIntent().getStringExtra("type");
            // Only type "VIDEO" together with a non-null Video takes the path from the Video.
            // Every other case is treated as audio: the path comes from the "music" extra and the
            // MP3 image and text are shown.
            if(outputType.equals("VIDEO") && video != null) {
                videoPath = video.getPath();
                scanMediaFile(videoPath, false);
            }else{
                img_save_mp3.setVisibility(View.VISIBLE);
                videoPath = bundle.getString("music");
                txtSaveDescribe.setText(R.string.save_your_mp3_is_exported_successfully);
                scanMediaFile(videoPath, false);
            }

            Logger.log("SaveActivity1", "initControl > Video Output: " + videoPath);
            // An empty path or a missing file ends the activity here, and the return skips the
            // player and list setup, which would otherwise work on a bad path.
            if (DeviceUtils.isEmpty(videoPath) || !FileUtils.exists(videoPath)) {
                ToastUtils.show(R.string.text_an_unknown_error);
                AudioFileManager.logError("SaveActivity1", "Video Saved > File not found: " + videoPath);
                finish();
                return;
            }
        }

        // Both objects must exist before loadMoreAppsData, because fetchRemoteConfig uses them.
        audioFileManager = AudioFileManager.getInstance(this);
        uiHandler = UiHandler.create();

        rcvSaveAppAd.setNestedScrollingEnabled(false);

        // The list is created before the adapter because the adapter receives this same instance;
        // addMoreApps later appends to it and notifies.
        moreApps = new ArrayList<>();
        initAppFeatureList();
        // This only registers the surface callback and builds the controller; the MediaPlayer is
        // created later, when the surface exists.
        initVideoPlayer();
        loadMoreAppsData();

        // The displayed path is a fixed prefix plus the file name, not the file's real parent
        // folder. For example, ".../cache/out.mp4" is shown as
        // "sdcard/DCIM/VideoMakerEditor/out.mp4".
        File file = new File(videoPath);
        String name = file.getName();
        StringBuffer stringBuffer = new StringBuffer("sdcard/DCIM/VideoMakerEditor/");
        stringBuffer.append(name);
        String directory = String.valueOf(stringBuffer);
        txtSaveFilePath.setText(directory);

        // When coming from the editor, the first visit always shows the rate dialog and clears the
        // first-time flag. Later visits show it only when the user has never submitted a rating
        // and randomInt(0, 2) returns 0.
        if(fromVideoEditor){
            boolean is_first_rate = PreferenceUtils.getBoolean("SHARED_THE_FIRST_RATE", true);
            boolean rate_save = PreferenceUtils.getBoolean("SHARED_SAVE_RATE", false);
            int chanceToShowRatingDialog = DeviceUtils.randomInt(0, 2);
            if(is_first_rate){
                showRateDialog();
                PreferenceUtils.putBoolean("SHARED_THE_FIRST_RATE", false);
            }else if(!rate_save && chanceToShowRatingDialog == 0){
                showRateDialog();
            }
        }

    }

    private void loadAds() {
        // Two view factories are passed, one per ad network, along with a 300dp height.
        // adRequestId links this request to the destroyAds call in onDestroy.
        AdManager.getInstance().loadNativeAd(this, layoutAd,
                NativeAdViews.createAdmobAppInstall300(this),
                NativeAdViews.createFacebookAdvanced300(this),
                ThumbHeight.HEIGHT_300DP,
                new AdHandler() {
                    @Override
                    public void load(AdNetwork adNetwork) {
                        // Only for the ADMOB network is the container height fixed, to the 300dp
                        // thumb height converted to pixels for this screen.
                        if (adNetwork == AdNetwork.ADMOB) {
                            int offset = (int) DeviceUtils.dpToPx(ThumbHeight.HEIGHT_300DP.getHeight(), SaveActivity.this);
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutAd.getLayoutParams();
                            params.height = offset;
                            layoutAd.setLayoutParams(params);
                        }
                    }

                    @Override
                    public void show() {
                    }

                    @Override
                    public void destroy() {

                    }
                }, adRequestId);
    }

    private void initVideoPlayer() {
        // Registering this callback makes surfaceCreated and surfaceDestroyed create and release
        // the player.
        surfaceHolder = mVideoSurface.getHolder();
        surfaceHolder.addCallback(this);

        // The controller is given this activity as its MediaPlayerControl, so its buttons call
        // start, pause, seekTo, openFullScreen and exit below.
        videoController = new VideoControllerViewLight.Builder(this, this)
                .withVideoSurfaceView(mVideoSurface)
                .setSeekEnabled(true)
                .setVolumeEnabled(true)
                .setBrightnessEnabled(true)
                .build((ViewGroup) findViewById(R.id.videoSurfaceContainer));

        // The spinner stays visible until onPrepared hides it; if the player fails to be created,
        // it never goes away.
        mLoadingView.setVisibility(View.VISIBLE);
    }

    private void initAppFeatureList() {
        appFeatureAdapter = new AppFeatureAdapter(this, moreApps);
        rcvSaveAppAd.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        rcvSaveAppAd.setAdapter(appFeatureAdapter);
        // Clicks come back to onItemClick with an index into moreApps.
        appFeatureAdapter.setOnItemClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // From the editor, back opens a three-choice dialog instead of closing the activity.
        if (fromVideoEditor) {
            showBackDialog();

        } else {
            super.onBackPressed();
        }
    }

    private void showBackDialog() {
        // The three handlers cover going home, opening the gallery and finishing with a result, or
        // just closing the dialog.
        AlertDialog dialog =  DialogUtils.getInstance().showConfirmDialog(this,R.string.message_confirm_back_to_editor,
                R.string.save_home, R.string.text_button_yes, R.string.text_button_no,
                androidx.appcompat.R.style.Theme_AppCompat_Dialog_Alert, this::onConfirmHome, this::onConfirmExit, SaveActivity::onCancelDialog);
        int color = DeviceUtils.getColor(this, R.color.color_back_in_save_dialog);
        if (dialog != null) {
            // -1, -2 and -3 are the positive, negative and neutral AlertDialog buttons; all three
            // get the same color. The null check guards against the helper returning no dialog.
            dialog.getButton(-2).setTextColor(color);
            dialog.getButton(-3).setTextColor(color);
            dialog.getButton(-1).setTextColor(color);
        }
    }

    private void onConfirmHome(DialogInterface dialog, int id) {
        dialog.dismiss();
        goToHome();
    }

    /**
     * The gallery is opened and result code 333 is set before finish, so the caller receives that
     * code.
     */
    private void onConfirmExit(DialogInterface dialog, int id) {
        dialog.dismiss();
        openVideoGallery();
        setResult(333);
        finish();
    }

    private static void onCancelDialog(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    private void goToHome() {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("save_to_home_screen", true);
        // NEW_TASK together with CLEAR_TASK empties the back stack, so Home becomes the only
        // activity. The extra tells HomeActivity that it was opened from this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onItemClick(int position) {
        // The position indexes moreApps, which holds only apps not installed on the device.
        String packageName = moreApps.get(position).getPackageName();
        DeviceUtils.openPlayStore(this, packageName);
        trackEvent(AnalyticsEvent.DOWN_AD_HOUSE_SAVE);
    }

    private void openVideoInPlayer(String videoUrl) throws ActivityNotFoundException {
        ShareUtils.getInstance().allowFileUriExposure();
        Uri uri = Uri.fromFile(new File(videoUrl));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setDataAndType(uri, "video/mp4");
        startActivity(intent);
    }

    @Override
    public int getBufferPercentage() {
        // A constant 0 is reported to the controller for buffering.
        return 0;
    }

    @Override
    public void onNotNow(int i) {

    }

    /**
     * Submit without a star: the rate dialog stays open and the default interstitial is shown.
     */
    @Override
    public void showDefaultInterstitial() {
        AdManager.getInstance().showAdmobAd(this, 3);
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // The size is read from the player rather than the arguments. Resizing happens only when
        // both sides are positive, since Android reports 0 before the video size is known. The
        // video is then fitted into contentViewVideo's current size.
        videoHeight = mp.getVideoHeight();
        videoWidth = mp.getVideoWidth();
        if (videoHeight > 0 && videoWidth > 0) {
            mVideoSurface.setVideoSize(contentViewVideo.getWidth(), contentViewVideo.getHeight(), mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After a configuration change, the screen size and the surface's current size are passed
        // to setVideoSize.
        if (videoWidth > 0 && videoHeight > 0) {
            mVideoSurface.setVideoSize(getScreenWidth(this), getScreenHeight(this), mVideoSurface.getWidth(), mVideoSurface.getHeight());
        }
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            // The controller is hidden first so it stops polling the player. reset, then release,
            // then null, after which the getters below return 0 and the null checks skip work.
            if (videoController.isShowing()) {
                videoController.hide();
            }
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onPause() {
        // Pausing before super stops playback whenever the activity leaves the foreground;
        // surfaceDestroyed may follow and release the player.
        pausePlayback();
        super.onPause();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves touch events on the activity unconsumed.
        return false;
    }

    public static int getScreenWidth(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // If WindowManager is null, the DisplayMetrics stays unfilled and 0 is returned; the same
        // holds in getScreenHeight.
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(metrics);
        }
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(metrics);
        }
        return metrics.heightPixels;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A new player is built each time the surface is created. Because surfaceDestroyed
        // releases it, coming back to the screen restarts playback from the beginning.
        createMediaPlayer();
    }

    private void createMediaPlayer() {
        try {
            // setDisplay is called before prepareAsync. The listeners are attached right after it;
            // MediaPlayer delivers its events through the creating thread's looper, so they run
            // only after this method returns.
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(this, Uri.parse(videoPath));
            mediaPlayer.setDisplay(surfaceHolder);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this::onVideoError);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any playback error deletes the output file and calls scanMediaFile with true for that path,
     * then starts error handling. Returning true marks the error as handled, so onCompletion is
     * not called afterwards.
     */
    private boolean onVideoError(MediaPlayer mediaPlayer1, int what, int extra) {
        com.FenleVan.VideoMakerSlideshow.util.Logger.error("SaveActivity1", "Video Error what= " + what + "; extra= " + extra);
        FileUtils.delete(new File(videoPath));
        scanMediaFile(videoPath, true);
        handleRenderError();
        return true;
    }

    private void handleRenderError() {
        // The rate dialog is dismissed first so it does not cover the error dialog. The
        // "has_convert_audio" preference is set to true before the player is released.
        dismissRateDialog();
        trackEvent(AnalyticsEvent.RECREATE_VIDEO_WHEN_ERROR);
        AppPreferences.getInstance(this).putBoolean("has_convert_audio", true);
        showRenderErrorDialog();
        releaseMediaPlayer();
    }

    private void showRenderErrorDialog() {
        AlertDialog builder = new AlertDialog.Builder(this)
                .setMessage(R.string.text_render_video_error_some_devices)
                .create();
        // The positive OK button asks for a remake and the neutral Cancel button does not. The
        // dialog cannot be cancelled, so one of the two must be chosen.
        builder.setButton(-1, getString(R.string.text_button_ok), this::onRetryRender);
        builder.setButton(-3, getString(R.string.text_button_cancel), this::onCancelRender);
        builder.setCancelable(false);
        builder.show();
    }

    private void onRetryRender(DialogInterface dialog, int which) {
        finishWithResult(false, true);
    }

    private void onCancelRender(DialogInterface dialog, int which) {
        finishWithResult(false, false);
    }


    private void finishWithResult(boolean isSuccess, boolean isRemakeVideo) {
        // For video, result code 111 carries both flags back to the caller before finishing. Audio
        // output instead goes home. Both callers in this class pass isSuccess as false.
        if(outputType.equals("VIDEO")) {
            Intent intent = new Intent();
            intent.putExtra("key_result_of_making_video", isSuccess);
            intent.putExtra("key_remake_video", isRemakeVideo);
            setResult(111, intent);
            finish();
            trackEvent(AnalyticsEvent.BACK_FROM_SAVE_TO_EDITOR);
        }else{
            goToHome();
            trackEvent(AnalyticsEvent.SAVE_TO_MENU);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseMediaPlayer();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Spinner hidden, surface shown, playback started automatically.
        mLoadingView.setVisibility(View.GONE);
        mVideoSurface.setVisibility(View.VISIBLE);
        startPlayback();
        isLoading = false;
    }

    private void startPlayback() {
        if (mediaPlayer != null) {
            try {
                // start can throw IllegalStateException if the player is in the wrong state; it is
                // caught so the callback does not crash.
                mediaPlayer.start();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    private void pausePlayback() {
        if (mediaPlayer != null) {
            try {
                // isPlaying can itself throw IllegalStateException after an error, so it sits
                // inside the try.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getCurrentPosition() {
        // These getters return 0 while no player exists, for example between release and the next
        // surfaceCreated.
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }


    @Override
    public boolean isComplete() {
        return isLoading;
    }


    @Override
    public void pause() {
        pausePlayback();
    }

    @Override
    public void seekTo(int i) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(i);
        }
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public void start() {
        // start does nothing without a player, so the controller cannot start playback before
        // surfaceCreated.
        if (mediaPlayer != null) {
            startPlayback();
            isLoading = false;
        }
    }

    @Override
    public void openFullScreen() {
        // The file opens in an external viewer. The controller is hidden only if the launch
        // succeeded, because the exception skips that step.
        try {
            openVideoInPlayer(videoPath);
            if (videoController.isShowing()) {
                videoController.hide();
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            ToastUtils.show(R.string.text_no_open_video);
        }
    }

    @Override
    public void exit() {
        // Releases the player explicitly before finishing; onDestroy calls releaseMediaPlayer
        // again, which the null check makes harmless.
        releaseMediaPlayer();
        finish();
    }

    @Override
    public void onAdHouseClick() {
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The controller is shown at the end so the user can replay or seek.
        isLoading = false;
        videoController.show();
    }

    @Override
    public void OnCustomClick(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.ln_save_toolbar_back:
                onBackPressed();
                break;

            case R.id.ln_save_home:
                goToHome();
                break;

            case R.id.ln_save_share_facebook:
                // This target accepts only video; for audio it shows a toast and shares nothing.
                if(outputType.equals("VIDEO")) {
                    ShareUtils.getInstance().shareVideoToApp(this, "com.facebook.katana", videoPath);
                }
                else
                    ToastUtils.show(R.string.not_share_facebook_with_mp3);
                break;
            case R.id.ln_save_share_twitter:
                // The targets below pass a package name to shareMedia, which picks the video or
                // audio share.
                shareMedia("com.twitter.android", videoPath); break;
            case R.id.ln_save_share_wechat:
                shareMedia("com.tencent.mm", videoPath); break;
            case R.id.ln_save_share_instagram:
                shareMedia("com.instagram.android", videoPath); break;
            case R.id.ln_save_share_messenger:
                shareMedia("com.facebook.orca", videoPath); break;
            case R.id.ln_save_share_whatsapp:
                shareMedia("com.whatsapp", videoPath); break;
            case R.id.ln_save_share_message:
                // Message sharing chooses the media type from outputType.
                if(outputType.equals("VIDEO"))
                    ShareUtils.getInstance().shareToMessages(this, videoPath, ShareUtils.MediaType.TYPE_VIDEO);
                else
                    ShareUtils.getInstance().shareToMessages(this, videoPath, ShareUtils.MediaType.TYPE_AUDIO);
                break;
            case R.id.ln_save_share_more:
                if(outputType.equals("VIDEO"))
                    ShareUtils.getInstance().shareVideo(this, videoPath);
                else
                    ShareUtils.getInstance().shareAudio(this, videoPath);
                break;

            case R.id.linear_rate_save:
                // The rate row opens this app's own store page.
                DeviceUtils.openPlayStore(this, getPackageName());
                break;

            default:
                break;
        }
    }

    /**
     * The videoPath parameter hides the field of the same name; callers pass the field. The event
     * is tracked after both the video and the audio branches.
     */
    private void shareMedia(String packageName, String videoPath) {
        if(outputType.equals("VIDEO")) {
            ShareUtils.getInstance().shareVideoToApp(this, packageName, videoPath);
        }
        else
            ShareUtils.getInstance().shareAudioToApp(this, packageName, videoPath);
        trackEvent(AnalyticsEvent.CLICK_SHARE_VIDEO);
    }

    @Override
    protected void onDestroy() {
        // The same static request id used in loadAds identifies which ads to destroy.
        AdManager.getInstance().destroyAds(adRequestId);
        releaseMediaPlayer();
        super.onDestroy();
    }

    private void fetchMoreApps() {
        // Sends the app's package name and a unique id. Success goes to handleResponse; any
        // failure falls back to the cached JSON.
        getApiService().getListMoreAppWithDesc(getPackageName(), getUniqueId())
                .enqueue(new NetworkCallback<NetResponse<ListMoreApp>>() {
                    @Override
                    public void onSuccess(NetResponse<ListMoreApp> response) {
                        handleResponse(response);
                    }

                    @Override
                    public void onFailed(NetworkError error) {
                        loadCachedMoreApps();
                    }
                });
    }

    private void handleResponse(NetResponse<ListMoreApp> response) {
        // The response data is serialized back to JSON and cached, and the current
        // moreAppRequestCount is stored as the reload count. The next fetchRemoteConfig compares
        // against that stored count.
        ListMoreApp data = response.getData();
        String jsonData = new Gson().toJson(data);
        saveMoreAppJson(jsonData);
        saveMoreAppReloadCount(moreAppRequestCount);
        addMoreApps(data.getListMoreApp());
    }

    private void saveMoreAppJson(String jsonData) {
        PreferenceUtils.putString("SHARE_PREFS_MORE_APP", jsonData);
    }

    private String getSavedMoreAppJson() {
        return PreferenceUtils.getString("SHARE_PREFS_MORE_APP", "");
    }

    /**
     * Keeps only apps that are not installed and drops null entries. A null or empty input gives
     * an empty list.
     */
    private List<MoreApp> filterInstalledApps(List<MoreApp> list) {
        List<MoreApp> filtered = new ArrayList<>();
        if (list == null || list.isEmpty()) {
            return filtered;
        }

        int size = list.size();
        for (int i = 0; i < size; i++) {
            MoreApp app = list.get(i);
            if (app == null) {
                continue;
            }

            if (!isPackageInstalled(app.getPackageName())) {
                filtered.add(app);
            }
        }

        return filtered;
    }

    private boolean isPackageInstalled(String packageName) {
        // An empty package name counts as not installed, so such an entry stays in the list.
        if (DeviceUtils.isEmpty(packageName)) {
            return false;
        }

        PackageManager pm = getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, and that is
            // how a missing app is detected.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }


        return true;
    }

    /**
     * Four cases: no cache with network fetches from the network; no cache offline loads nothing;
     * cache with network checks Remote Config first; cache offline uses the cache.
     */
    private void loadMoreAppsData() {
        if (DeviceUtils.isEmpty(getSavedMoreAppJson())) {
            if (DeviceUtils.isNetworkAvailable(this)) {
                fetchMoreApps();
            }
        } else {
            if (DeviceUtils.isNetworkAvailable(this)) {
                fetchRemoteConfig();
            } else {
                loadCachedMoreApps();
            }
        }
    }

    private void loadCachedMoreApps() {
        String json = getSavedMoreAppJson();
        if (!TextUtils.isEmpty(json)) {
            // The cached JSON is the serialized ListMoreApp written by handleResponse.
            ListMoreApp listMoreApp = new Gson().fromJson(json, ListMoreApp.class);
            if (listMoreApp != null) {
                addMoreApps(listMoreApp.getListMoreApp());
            }
        }
    }

    private void addMoreApps(List<MoreApp> list) {
        // Filters, then caps at 10, then appends to the existing list. Each call adds items, so
        // two calls can together show more than 10.
        moreApps.addAll(limitMoreApps(filterInstalledApps(list)));
        appFeatureAdapter.notifyDataSetChanged();
    }

    /**
     * Keeps the first 10 in order. For example, 14 items give items 0 to 9, and 7 items give all
     * 7.
     */
    private List<MoreApp> limitMoreApps(List<MoreApp> list){
        List<MoreApp> moreApps = new ArrayList<>();
        if(list.size() > 10){
            for(int i = 0; i < 10; i++){
                moreApps.add(list.get(i));
            }
        } else {
            moreApps.addAll(list);
        }
        return moreApps;
    }

    private void showRateDialog(){
        Bundle args = new Bundle();
        args.putString("KEY_APP_NAME_RATE", getResources().getString(com.wang.avi.R.string.app_name));
        // The dialog cannot be cancelled, so it closes only through the listener callbacks,
        // dismissRateDialog or showDefaultInterstitial's flow.
        rateUsDialog = RateUsDialogFragment.newInstance(args);
        rateUsDialog.setListener(this);
        rateUsDialog.setCancelable(false);
        rateUsDialog.show(getSupportFragmentManager(), "rateUsDialogFragment");
    }

    private void dismissRateDialog(){
        // The null check covers sessions where the rate dialog was never shown.
        if(rateUsDialog != null) rateUsDialog.dismiss();
    }

    @Override
    public void onRatingSubmitted(int ratings) {
        // Any rating that goes through this path marks the user as rated, which stops the random
        // prompt in initData, and then opens a feedback email.
        logRateEvent(ratings);
        PreferenceUtils.putBoolean("SHARED_SAVE_RATE", true);
        dismissRateDialog();
        sendFeedbackEmail();
    }

    private void sendFeedbackEmail() {
        try {
            // The subject and body are built from string resources, with the device model and
            // Android version added. Any exception, such as no email app, ends in a toast.
            String subject = getString(R.string.email_feedback_subject,
                    getString(com.wang.avi.R.string.app_name), getPackageName());
            String deviceModel = Build.MODEL;
            String versionRelease = String.valueOf(DeviceUtils.getAndroidVersion());
            String versionName = "1.3";

            StringBuilder content = new StringBuilder();
            content.append("\n\n\n\n-------------------------------\n")
                    .append(getString(R.string.email_feedback_body, getString(com.wang.avi.R.string.app_name)))
                    .append("\n-------------------------------\n")
                    .append(getString(R.string.email_feedback_sent_from, deviceModel, versionName, versionRelease));

            ShareUtils.getInstance().sendEmail(this, new String[]{"feedback@mail.example"}, subject, content.toString());
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show(getString(R.string.install_application_email));
        }
    }

    private void logRateEvent(int rates) {
        Logger.log("SaveActivity1", "logRateEvent: " + rates);
        // The 5-star event is the default, so any value other than 1 to 4, including 0, is logged
        // as five stars.
        AnalyticsEvent event = AnalyticsEvent.RATE_APPS_5_STARS;
        switch (rates) {
            case 1:
                event = AnalyticsEvent.RATE_APPS_1_STARS;
                break;
            case 2:
                event = AnalyticsEvent.RATE_APPS_2_STARS;
                break;
            case 3:
                event = AnalyticsEvent.RATE_APPS_3_STARS;
                break;
            case 4:
                event = AnalyticsEvent.RATE_APPS_4_STARS;
                break;
        }
        trackEvent(event);
    }

    private void trackEvent(AnalyticsEvent event) {
        // Every event in this class is forwarded to AdHelper.showAd.
        AdHelper.showAd(this, event);
    }

    @Override
    public void onFiveStarSubmitted(int ratings) {
        // A five-star rating skips the email and sends the user to the store page instead.
        trackEvent(AnalyticsEvent.RATE_APPS_5_STARS);
        PreferenceUtils.putBoolean("SHARED_SAVE_RATE", true);
        dismissRateDialog();
        DeviceUtils.openPlayStore(this, getPackageName());
    }

    private void saveMoreAppReloadCount(int count){
        PreferenceUtils.putInt("RELOAD_MORE_APP", count);
    }

    private int getMoreAppReloadCount(){
        return PreferenceUtils.getInt("RELOAD_MORE_APP", 1);
    }

    private void fetchRemoteConfig() {
        // Both flags are reset before each fetch. countReload is read now and captured in the
        // listener, so the comparison uses the count stored before this fetch.
        configTimedOut = false;
        configFetched = false;
        int countReload = getMoreAppReloadCount();
        // The completion listener is bound to the activity, so the Tasks API removes it when the
        // activity stops.
        FirebaseRemoteConfig remoteConfig = audioFileManager.fetchRemoteConfig(false, DefaultSettings.getDefaults());
        remoteConfig.fetch(RemoteConfigKeys.cacheExpiration)
                .addOnCompleteListener(this, task -> onRemoteConfigFetched(remoteConfig, countReload, task));
        // Falls back to the cached list if the fetch has not finished in time
        uiHandler.start(this::onConfigTimeout);
    }

    private void onRemoteConfigFetched(FirebaseRemoteConfig remoteConfig, int countReload, Task<Void> task) {
        // Once the timeout has already loaded the cache, a late result is ignored, so the list is
        // not filled twice.
        if (configTimedOut) {
            return;
        }

        configFetched = true;
        remoteConfig.activateFetched();
        if (task.isSuccessful()) {
            // A remote value that differs from the stored count triggers a network fetch. For
            // example, remote 3 against stored 2 fetches, while equal values use the cache.
            moreAppRequestCount = (int) remoteConfig.getLong("ALL_REQUEST_MORE_APP");
            if (moreAppRequestCount != countReload) {
                fetchMoreApps();
            } else {
                loadCachedMoreApps();
            }
        } else {
            loadCachedMoreApps();
        }
    }

    private void onConfigTimeout() {
        // If the fetch has not completed, the timeout marks itself as fired and loads the cache.
        // Otherwise the fetch already handled the list and the flag is cleared.
        if (!configFetched) {
            configTimedOut = true;
            loadCachedMoreApps();
        } else {
            configTimedOut = false;
        }
    }
}
