/*
 * Runs the slideshow editor screen. The chosen images arrive as a parcelable list in the intent
 * and are handed to the shared SlideshowRenderer on a background WorkQueue task. Only after that
 * does initEditor start a preview, in which a main-thread Handler steps one frame every 33 ms
 * while a MediaPlayer plays the selected audio range. Duration, transition, music, text and filter
 * edits stop the preview, change renderer state off the main thread and come back through
 * stopAndRestart to replay from frame 0. Export picks a size in a dialog, prepares frames and
 * encodes on its own thread, reporting percentages to ProgressHandler; the renderer's onMessage
 * callback then leads to SaveActivity.
 */
package com.FenleVan.VideoMakerSlideshow.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ads.AdManager;
import ads.AdBackgroundHelper;
import ads.AdStateListener;
import ads.RewardedVideoManager;

import adconfig.AdTimer;

import bazooka.ads.ClickGuard;

import butterknife.BindView;

import lansatix.CardHeight;
import lansatix.ThumbHeight;
import lansatix.callback.AdHandler;
import lansatix.callback.AdNetwork;
import lansatix.callback.CustomClickListener;
import lansatix.util.DeviceUtils;
import lansatix.util.DialogUtils;
import lansatix.util.Logger;
import lansatix.util.ToastUtils;
import lansatix.util.WorkQueue;

import com.FenleVan.VideoMakerSlideshow.BaseActivity;
import com.FenleVan.VideoMakerSlideshow.callback.MessageListener;
import com.FenleVan.VideoMakerSlideshow.callback.ThemeOnlineListener;
import com.FenleVan.VideoMakerSlideshow.config.StoragePaths;
import com.FenleVan.VideoMakerSlideshow.dialog.DialogDownLoadThemeMenu;
import com.FenleVan.VideoMakerSlideshow.model.LocalImage;
import com.FenleVan.VideoMakerSlideshow.model.Video;
import com.FenleVan.VideoMakerSlideshow.model.theme_online.ThemeFilters;
import com.FenleVan.VideoMakerSlideshow.model.theme_online.ThemeMusic;
import com.FenleVan.VideoMakerSlideshow.model.theme_online.ThemeOnline;
import com.FenleVan.VideoMakerSlideshow.render.BitmapCache.FilterType;
import com.FenleVan.VideoMakerSlideshow.render.BitmapCache.TransitionType;
import com.FenleVan.VideoMakerSlideshow.render.SlideshowRenderer;
import com.FenleVan.VideoMakerSlideshow.render.ThemeUtils;
import com.FenleVan.VideoMakerSlideshow.ui.view.CustomCategoryView;
import com.FenleVan.VideoMakerSlideshow.ui.view.CustomDurationDetailView;
import com.FenleVan.VideoMakerSlideshow.ui.view.CustomPreviewView;
import com.FenleVan.VideoMakerSlideshow.ui.view.CustomTrimView;
import com.FenleVan.VideoMakerSlideshow.ui.view.GradientTextView;
import com.FenleVan.VideoMakerSlideshow.util.AdHelper;
import com.FenleVan.VideoMakerSlideshow.util.AssetCopier;
import com.FenleVan.VideoMakerSlideshow.util.IconResolver;
import com.FenleVan.VideoMakerSlideshow.util.TimeFormatter;
import com.privoza.analytics.AudioFileManager;
import com.privoza.analytics.AnalyticsEvent;
import com.ramijemli.percentagechartview.PercentageChartView;
import com.videomaker.photos.music.videoeditor.slideshow.R;

import io.realm.Realm;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class VideoMakerActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, CustomClickListener, DialogDownLoadThemeMenu.ThemeSelectionListener, ThemeOnlineListener, MessageListener, CustomTrimView.TimeChangeListener {
    /**
     * Banner keys are built from the time at class initialisation plus a fixed suffix, so the two
     * banners register under different keys with AdManager. onDestroy uses the same keys to
     * destroy each banner.
     */
    private static final String RENDER_BANNER_KEY = System.currentTimeMillis() + "011";
    private static final String MAIN_BANNER_KEY = System.currentTimeMillis() + "022";
    /**
     * Holds the editor's bottom banner. initBottomBanner fills it, and setRenderMode hides it
     * during encoding and shows it again afterwards.
     */
    @BindView(R.id.linear_ad_video_maker)
    LinearLayout layoutAdMain;
    /**
     * Holds the banner shown on the render screen; its height is set when the ad loads in
     * initRenderBanner.
     */
    @BindView(R.id.linear_ad_render)
    LinearLayout layoutAdRender;
    private PercentageChartView progressChart;
    private LinearLayout saveVideoLayout;
    private ImageView saveVideoIcon;
    private ImageView backIcon;
    /**
     * Gate for startPlayback: while false, starting playback does nothing. onPause clears it so
     * background callbacks that finish while paused cannot restart audio; onResume and a music
     * result set it again.
     */
    private boolean canPlay = true;
    private TextView durationText;
    private TextView timeText;
    private TextView okText;
    private SeekBar seekBar;
    private CustomPreviewView previewView;
    private CustomCategoryView categoryView;
    private CustomDurationDetailView durationDetailView;
    private ImageView playIcon;
    private MediaPlayer mediaPlayer;
    private Handler frameHandler;
    /**
     * Receives encoder progress messages and forwards their percentage to the chart. It is created
     * in initEditor, so it exists before any export can start.
     */
    private ProgressHandler progressHandler;
    /**
     * isPlaying drives the frame loop's self-rescheduling. isStopped means a tap on the preview
     * must rebuild frames and restart from frame 0 instead of resuming.
     */
    private boolean isPlaying;
    private boolean isStopped;
    /**
     * Frame counts use 30 frames per second throughout, so seconds are frames / 30; for example
     * 600 frames is a 20 second video.
     */
    private int totalFrames;
    private int currentFrame;
    private String audioPath;
    private ArrayList<LocalImage> imageList = new ArrayList<>();
    /**
     * Playback volume in the range 0 to 1, taken from the volume seek bar as progress / 100, so 90
     * gives 0.9.
     */
    private float volume = 0.9f;
    /**
     * Audio length and selected range, all in whole seconds. Field initialisers run in order, so
     * audioEnd starts equal to audioDuration's initial 58.
     */
    private int audioDuration = 58;
    private int audioStart = 0;
    private int audioEnd = audioDuration;
    /**
     * Both flags are recomputed by computeRange and passed to the renderer by applyRenderSettings
     * and to encode when exporting.
     */
    private boolean audioFitsVideo = false;
    private boolean audioTrimmed = false;
    private CustomTrimView trimView;
    private boolean isReady;
    /**
     * Size chosen at the last export, kept so a remake request from the save screen can encode
     * again at the same size.
     */
    private int outputResolution;
    private ThemeLoaderTask themeLoaderTask;
    private LinearLayout removeAudioLayout;
    private ImageView trashIcon;
    private TextView songNameText;
    private RelativeLayout renderLayout;
    private LinearLayout editorLayout;
    private LinearLayout cancelRenderLayout;
    private RelativeLayout cancelRenderAlert;
    private View transparentOverlay;
    /**
     * Value picked in the export dialog's radio group; the save button's switch matches the same
     * three values the radio handler assigns.
     */
    private int selectedResolution = 720;
    private LinearLayout cancelRenderButton;
    private LinearLayout waitRenderButton;
    private GradientTextView chartText;
    private LinearLayout backLayout;
    /**
     * Set by almost every edit. exitEditor asks for confirmation while it is true, and result code
     * 333 from the save screen clears it.
     */
    private boolean hasChanges = false;
    private DialogDownLoadThemeMenu themeMenuDialog;
    /**
     * themeDownloaded decides whether the theme broadcast is sent on exit. themeApplied adds a
     * themed-save event when rendering starts.
     */
    private boolean themeDownloaded;
    private boolean themeApplied = false;
    /**
     * Seconds per image as last chosen. It is reapplied when a theme loads so the theme keeps the
     * user's duration.
     */
    private int imageDuration = 5;
    /**
     * Thread running the current encode; cancelRender interrupts it while it is still alive.
     */
    private Thread renderThread = null;
    private SlideshowRenderer videoMaker;
    /**
     * Passed to encode so the exported video omits audio after the user removes the track.
     */
    private boolean hasAudio = true;

    @Override
    protected void beforeSetContentView() {
        hideTitleBar(this);
        enterImmersiveMode(this);
    }

    @Override
    protected void initViews() {
        // The renderer singleton is fetched before bindViews and bindListeners, because
        // bindListeners hands it to the preview view and registers this activity as its message
        // listener.
        videoMaker = SlideshowRenderer.getInstance();
        bindViews();
        bindListeners();
        initBottomBanner();

        // With no extras at all, imageList stays the empty list from its initialiser. Only a
        // bundle whose photo list is missing ends the activity. The class loader is set so
        // LocalImage parcelables can be rebuilt from the bundle.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            bundle.setClassLoader(LocalImage.class.getClassLoader());
            imageList = bundle.getParcelableArrayList("BUNDLE_LIST_CHOSEN_PHOTO");
            if (imageList == null) {
                AudioFileManager.logError("VideoMakerActivity1", "mImageList == NULL");
                ToastUtils.show(R.string.message_pick_img_error);
                finish();
                return;
            }
        }
        // The editor is initialised only after the background load has put the images into the
        // renderer, because initEditor reads the total frame count from it.
        loadHeavyData(this::initEditor);
        AdManager.getInstance().loadInterstitialAd(this);
        keepScreenOn();
        setupChartGradient();
    }

    private void initEditor() {
        // Runs on the main thread once images are loaded. It sets the default music, creates the
        // frame Handler that the preview loop needs, sizes the trim view in seconds (600 frames
        // gives 20) and starts playback. After that it marks the screen ready so back presses are
        // honoured.
        ensurePlayer();
        audioPath = SlideshowRenderer.getDefaultMusicPath();
        frameHandler = new Handler();
        totalFrames = videoMaker.getTotalFrames();
        trimView.setDuration(totalFrames / 30);
        startPlayback();
        // Touches on the save layout are routed through onClick, whose linear_save_video case
        // opens the export dialog.
        DeviceUtils.setOnCustomClick(saveVideoLayout, this::onPreviewTouched);
        isReady = true;
        progressHandler = new ProgressHandler(this);
        // Label duration is image count times the renderer's seconds per image; for example 10
        // images at 5 seconds each would show 50 seconds.
        int totalDurationSec = (int) (imageList.size() * SlideshowRenderer.secondsPerImage);
        durationText.setText(TimeFormatter.formatMinutesSeconds(totalDurationSec));
        videoMaker.setDuration(imageDuration, true, false);
        themeDownloaded = false;
        categoryView.loadThemes();
    }

    /**
     * Adapter that lets the custom touch callback reuse the onClick switch.
     */
    private void onPreviewTouched(View v, MotionEvent ev) {
        onClick(v);
    }

    /**
     * Creates a player only when none exists. Having a player means audio is on again, so the
     * trash icon is shown and hasAudio is set. restartPlayback releases and nulls the player, so
     * the next theme or music choice creates a fresh one here.
     */
    private void ensurePlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            trashIcon.setVisibility(View.VISIBLE);
            hasAudio = true;
        }
    }

    /**
     * Shows an encoding percentage on the chart and its label; called from ProgressHandler and
     * with 0 when a render is reset or finishes.
     */
    private void updateProgress(int progress) {
        progressChart.setProgress(progress, false);
        chartText.setText(progress + "%");
    }

    @SuppressLint("WrongConstant")
    private void setupChartGradient() {
        // Four stops mirror each other, start then end then end then start, so the chart gradient
        // begins and ends on the same colour.
        int startColor = DeviceUtils.getColor(this, R.color.color_start_gradient);
        int centerStart = DeviceUtils.getColor(this, R.color.color_end_gradient);
        int centerEnd = DeviceUtils.getColor(this, R.color.color_end_gradient);
        int endColor = DeviceUtils.getColor(this, R.color.color_start_gradient);

        progressChart.setGradientColors(2, new int[]{startColor, centerStart, centerEnd, endColor}, null, 90);
    }

    @Override
    protected void initData() {
        // Skips ad setup when the photo list was missing, since initViews has already finished the
        // activity in that case.
        if (imageList == null) return;
        initRenderBanner();
        initRewarded().load();
    }

    /**
     * Shows a loading message, then on a WorkQueue thread loads images into the renderer, copies
     * assets and cleans the music folder. The continuation is posted to the main thread from
     * doInBackground itself, since onPostExecute here is empty.
     */
    private void loadHeavyData(WorkQueue.Work work) {
        Logger.log("VideoMakerActivity1", "Start loadHeavyData");
        showProgressWithMessage(getString(R.string.text_loading));
        WorkQueue.getInstance().execute(new WorkQueue.Callback() {
            @Override
            public void doInBackground() {
                loadImages();
                copyAssets();
                removeZingNoMedia();
                runOnUiThread(() -> onDataLoaded(work));
            }

            private void onDataLoaded(WorkQueue.Work work) {
                Logger.log("VideoMakerActivity1", "Start loadHeavyData > DONE");
                // Stops here if the activity is closing, so initEditor never runs against a
                // finishing screen.
                if (isFinishing()) return;
                hideProgress();
                if (work != null) {
                    work.onWork();
                }
            }

            @Override
            public void onPostExecute() {

            }

            @Override
            public void onCancelled() {

            }
        });
    }


    private void copyAssets() {
        AssetCopier.copyAssets(this);
    }

    /**
     * Fetches the singleton again on the worker thread and passes it the chosen images, which
     * fixes the frame count initEditor reads next.
     */
    private void loadImages() {
        videoMaker = SlideshowRenderer.getInstance();
        videoMaker.setImages(imageList);
    }

    /**
     * Looks for a music folder under external storage under either of two names and returns when
     * neither exists. It deletes the .nomedia marker in that folder so its mp3 files become
     * visible to the media scanner, then asks for them to be scanned. A second, fixed base path is
     * tried when the marker is not found under the first.
     */
    private void removeZingNoMedia() {
        String zingDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
        String mp3ZingFolder = "ZingMp3";
        if (!new File(zingDir + mp3ZingFolder).exists()) {
            mp3ZingFolder = "Zing MP3";
            if (!new File(zingDir + mp3ZingFolder).exists()) {
                return;
            }
        }
        String noMediaPath = mp3ZingFolder + File.separator + ".nomedia";
        String fullPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + noMediaPath;
        boolean deleted = false;
        if (new File(fullPath).exists()) {
            deleted = new File(fullPath).delete();
            scanMp3Files(fullPath);
        } else {
            fullPath = "mnt/sdcard/" + noMediaPath;
            if (new File(fullPath).exists()) {
                deleted = new File(fullPath).delete();
                scanMp3Files(fullPath);
            }
        }
        Logger.log("VideoMakerActivity1", "Mp3Zing NOMEDIA is delete: " + deleted);
    }

    /**
     * Scans the mp3 files beside the deleted marker; for example ".../Music/.nomedia" gives the
     * folder ".../Music". Every match is collected into an array for a single scan request.
     */
    private void scanMp3Files(String filePath) {
        String parentFolder = filePath.substring(0, filePath.lastIndexOf("/"));
        // listFiles returns null when the folder cannot be read; nothing is scanned then.
        File[] mp3Files = new File(parentFolder).listFiles((dir, name) -> name.endsWith(".mp3"));
        if (mp3Files == null) return;
        String[] filePaths = new String[mp3Files.length];
        int index = 0;
        for (File file : mp3Files) {
            filePaths[index++] = file.getAbsolutePath();
        }
        DeviceUtils.scanFiles(getApplicationContext(), filePaths);
    }

    /**
     * The load callback applies a network-specific background, shows the container and sets its
     * height to 50 dp in pixels. The destroy callback hides it.
     */
    private void initBottomBanner() {
        AdManager.getInstance().loadBanner(this, layoutAdMain, new AdHandler() {
            @Override
            public void destroy() {
                layoutAdMain.setVisibility(View.GONE);
            }

            @Override
            public void load(AdNetwork network) {
                AdBackgroundHelper.setBannerBackground(layoutAdMain, network);
                layoutAdMain.setVisibility(View.VISIBLE);
                int height = (int) DeviceUtils.dpToPx(CardHeight.HEIGHT_50DP.getHeight(), VideoMakerActivity.this);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutAdMain.getLayoutParams();
                params.height = height;
                layoutAdMain.setLayoutParams(params);
            }

            @Override
            public void show() {

            }
        }, MAIN_BANNER_KEY);
    }

    /**
     * Requests the render-screen banner with a 250 dp card size. On load, the container height is
     * set from ThumbHeight.HEIGHT_300DP converted from dp to pixels.
     */
    private void initRenderBanner() {
        AdManager.getInstance().loadBannerAd(this, layoutAdRender, CardHeight.HEIGHT_250DP, new AdHandler() {
            @Override
            public void destroy() {

            }

            @Override
            public void load(AdNetwork network) {
                int height = (int) DeviceUtils.dpToPx(ThumbHeight.HEIGHT_300DP.getHeight(), VideoMakerActivity.this);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutAdRender.getLayoutParams();
                params.height = height;
                layoutAdRender.setLayoutParams(params);
            }

            @Override
            public void show() {

            }
        }, RENDER_BANNER_KEY);
    }

    /**
     * Must run after bindViews, since it reads the bound views. The renderer gets this activity
     * both as context and as message listener, which is how onMessage hears that encoding
     * finished. The category and duration views report edits back through this activity's callback
     * methods.
     */
    private void bindListeners() {
        previewView.setOnClickListener(this);
        okText.setOnClickListener(this);
        trimView.setOnSetTimeOfStickerListener(this);
        videoMaker.setMessageListener(this);
        videoMaker.setContext(this);

        previewView.setVideoMaker(videoMaker);
        categoryView.setOnChangeCategoryListener(this);
        categoryView.setOnSeekBarChangeListener(this);
        durationDetailView.setOnChangeCategoryListener(this);
        seekBar.setOnSeekBarChangeListener(this);

        DeviceUtils.setOnCustomClick(removeAudioLayout, this);
        cancelRenderButton.setOnClickListener(this);
        waitRenderButton.setOnClickListener(this);
    }

    @SuppressLint("WrongViewCast")
    private void bindViews() {

        previewView = (CustomPreviewView) findViewById(R.id.customPreview);
        categoryView = (CustomCategoryView) findViewById(R.id.customCategory);
        trimView = (CustomTrimView) findViewById(R.id.trimView_sticker);
        durationDetailView = (CustomDurationDetailView) findViewById(R.id.duration);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        playIcon = (ImageView) findViewById(R.id.imgControl);
        okText = (TextView) findViewById(R.id.tvOK);
        progressChart = findViewById(R.id.chart);
        saveVideoLayout = (LinearLayout) findViewById(R.id.linear_save_video);
        saveVideoIcon = (ImageView) findViewById(R.id.iv_save_video);
        durationText = (TextView) findViewById(R.id.tvDuration);
        timeText = (TextView) findViewById(R.id.tvTimeControl);
        backIcon = (ImageView) findViewById(R.id.imgBack);

        removeAudioLayout = (LinearLayout) findViewById(R.id.linear_remove_audio);
        trashIcon = (ImageView) findViewById(R.id.imgTrash);
        songNameText = (TextView) findViewById(R.id.tvNameSong);
        renderLayout = (RelativeLayout) findViewById(R.id.rl_render);
        editorLayout = (LinearLayout) findViewById(R.id.ll_video_maker);

        //dialog cancel render
        cancelRenderAlert = (RelativeLayout) findViewById(R.id.layout_alert_render);
        transparentOverlay = findViewById(R.id.layout_transparent_render);
        cancelRenderButton = (LinearLayout) findViewById(R.id.txt_cancel_render_dialog);
        waitRenderButton = (LinearLayout) findViewById(R.id.txt_wait_render_dialog);

        //rendervideo
        chartText = (GradientTextView) findViewById(R.id.txt_chart);
        backLayout = (LinearLayout) findViewById(R.id.ln_video_maker_back);
        cancelRenderLayout = (LinearLayout) findViewById(R.id.ln_cancel_render);

        scaleViewToWidth(saveVideoIcon, 20, 20);
        scaleViewToWidth(backIcon, 13, 23);
        scaleViewToWidth(playIcon, 90, 90);
        // The cancel and wait render buttons also get plain click listeners in bindListeners, but
        // onClick's default case ignores their ids; their handling lives in OnCustomClick.
        bindDialogButtons();
    }


    @Override
    public void OnCustomClick(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.linear_remove_audio:
                if (trashIcon.isShown()) {
                    stopAndRelease();
                    songNameText.setText(R.string.music_no_audio_chosen);
                    trashIcon.setVisibility(View.GONE);
                    hasAudio = false;
                }
                break;
            case R.id.ln_cancel_render:
                showCancelRenderDialog();
                break;

            case R.id.ln_video_maker_back:
                exitEditor();
                break;

            case R.id.txt_cancel_render_dialog:
                cancelRender();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setRenderMode(false);
                        hideCancelRenderDialog();
                    }
                }, 500);
                break;
            case R.id.txt_wait_render_dialog:
                hideCancelRenderDialog();
                break;
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.customPreview:
                if (isStopped) {
                    showProgress();
                    WorkQueue.getInstance().execute(new WorkQueue.Callback() {
                        @Override
                        public void doInBackground() {
                            videoMaker.prepareFrames(false);
                        }

                        @Override
                        public void onPostExecute() {
                            hideProgress();
                            stopAndRestart();
                        }

                        @Override
                        public void onCancelled() {

                        }
                    });
                } else if (isPlaying) {
                    isPlaying = false;
                    pausePlayback();
                } else {
                    isPlaying = true;
                    resumePlayback();
                }
                break;
            case R.id.linear_save_video:
                showExportDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Drops queued progress messages before zeroing the chart, so a late message cannot repaint an
     * old percentage over the reset.
     */
    private void resetProgress() {
        progressHandler.removeCallbacksAndMessages(null);
        updateProgress(0);
    }

    /**
     * Order of a cancel: stop the preview, restore preview caches and size, tell the renderer to
     * stop encoding and hand it this context again. It then interrupts the render thread, which
     * skips encoding entirely if it is still in its one second wait, and finally clears the
     * progress.
     */
    private void cancelRender() {
        stopPlayback();

        showStatus(R.string.message_canceling);
        resetRenderer();
        if (videoMaker != null) {
            videoMaker.cancelEncoding();
            videoMaker.setContext(this);
        }

        if (renderThread != null && renderThread.isAlive()) {
            renderThread.interrupt();
        }
        resetProgress();
    }

    @Override
    public void onBackPressed() {
        if (renderLayout.getVisibility() == View.VISIBLE) {
            showCancelRenderDialog();
        } else {
            if (isReady) {
                exitEditor();
            }
        }

    }

    /**
     * With no edits the screen closes at once and sends the theme broadcast if needed; otherwise
     * confirmExit asks the user.
     */
    private void exitEditor() {
        if (!hasChanges) {
            finish();
            sendThemeBroadcast();
        } else {
            confirmExit();
        }
    }


    private void showCancelRenderDialog() {
        transparentOverlay.setVisibility(View.VISIBLE);
        cancelRenderAlert.setVisibility(View.VISIBLE);
    }

    private void hideCancelRenderDialog() {
        transparentOverlay.setVisibility(View.INVISIBLE);
        cancelRenderAlert.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 102 && resultCode == 103
                && data != null) {
            String audioName = data.getStringExtra("name");
            audioPath = data.getStringExtra("path");
            audioStart = data.getIntExtra("start", -1);
            audioEnd = data.getIntExtra("end", -1);
            int audioDuration = data.getIntExtra("duration", -1);
            applyAudio(audioName, audioDuration, audioPath, audioStart, audioEnd);
            // A new player may be needed because removing audio released the old one. canPlay is
            // forced true so the restart below is not blocked.
            ensurePlayer();
            applyRenderSettings();
            hasChanges = true;
            canPlay = true;
            stopAndRestart();
            trashIcon.setVisibility(View.VISIBLE);
            hasAudio = true;
        }
        if (requestCode == 108 && resultCode == 109) {
            hasChanges = true;
        }


        // From the save screen, result 111 with a true key_result_of_making_video, which is also
        // the default when the extra is absent, leaves the editor. A false value with
        // key_remake_video encodes again at the last size. Result 333 clears the unsaved flag.
        if (requestCode == 110) {
            if (resultCode == 111 && data != null) {
                stopPlayback();
                //check save flag
                boolean isSavedVideo = data.getBooleanExtra("key_result_of_making_video", true);
                if (isSavedVideo) {
                    exitEditor();
                } else {
                    boolean isRemakeVideo = data.getBooleanExtra("key_remake_video", false);
                    if (isRemakeVideo) {
                        renderAsync(outputResolution);
                        Logger.log("VideoMakerActivity1", "remakeVideo");
                    }
                }
            }
            if (resultCode == 333) {
                hasChanges = false;
            }
        }

        if (requestCode == 106 && resultCode == 107) {
            stopAndRestart();
            hasChanges = true;
        }

        if (requestCode == 112 && resultCode == 113) {
            stopAndRestart();
            hasChanges = true;
        }
    }

    /**
     * computeRange must run first so the trimmed and fits-video flags sent to the renderer reflect
     * the current range and frame count.
     */
    private void applyRenderSettings() {
        computeRange();
        videoMaker.cancelExport();
        videoMaker.setAudioFlags(audioTrimmed, audioFitsVideo);
    }

    /**
     * Updates both the fields and the renderer's audio path and range. The player is not touched
     * here; the next startPlayback loads audioPath into it.
     */
    private void applyAudio(String audioName, int audioDuration, String audioPath, int start, int end) {
        this.audioPath = audioPath;
        audioStart = start;
        audioEnd = end;
        this.audioDuration = audioDuration;
        videoMaker.setAudioPath(audioPath);
        videoMaker.setAudioRange(start, end);
        categoryView.setTvSong(audioName);
    }


    @Override
    public void onThemeDownloaded(ThemeOnline theme, long requestId) {
        showProgressWithMessage(getString(R.string.text_loading_themes));
        stopPlayback();
        if (requestId == 0) {
            theme.setDownloaded(true);
            ThemeUtils.saveTheme(theme);
            onThemeProgress(theme, 1);
        }
        hasChanges = true;
    }

    @Override
    public void onProgressUpdate(final float duration) {
        com.FenleVan.VideoMakerSlideshow.util.Logger.error("VideoMakerActivity1", "changeDuration duration = " + duration);
        stopPlayback();
        pauseRenderer();
        showProgress();
        WorkQueue.getInstance().execute(new WorkQueue.Callback() {
            @Override
            public void doInBackground() {
                pauseRenderer();
                videoMaker.setDuration(duration, true, true);
                totalFrames = videoMaker.getTotalFrames();
            }

            @Override
            public void onPostExecute() {
                hideProgress();
                imageDuration = (int) duration;
                durationText.setText(TimeFormatter.formatMinutesSeconds(totalFrames / 30));
                applyRenderSettings();
                stopAndRestart();
            }

            @Override
            public void onCancelled() {

            }
        });
        hasChanges = true;
    }

    @Override
    public void onStickerSelected() {
        pauseRenderer();
        openStickerEditor();
    }

    /**
     * Passes the current image list so the editor works on the same photos.
     */
    private void openStickerEditor() {
        Intent intent = new Intent(this, EditStickerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("BUNDLE_LIST_CHOSEN_PHOTO", imageList);
        intent.putExtras(bundle);
        startActivityForResult(intent, 108);
    }

    private void pauseRenderer() {
        if (videoMaker != null) {
            videoMaker.pausePreview();
        }
    }

    @Override
    public void onCancel() {
        pauseRenderer();
        openFilterEditor();
    }

    private void openFilterEditor() {
        Intent intent = new Intent(this, EditFilterActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("BUNDLE_LIST_CHOSEN_PHOTO", imageList);
        intent.putExtras(bundle);
        startActivityForResult(intent, 112);
    }



    @Override
    public void onFinish() {
        pauseRenderer();
        openMusicEditor();
    }

    private void openMusicEditor() {
        Intent intent = new Intent(this, MusicActivity.class);
        startActivityForResult(intent, 102);
    }

    @Override
    public void onError() {
        pauseRenderer();
        openTextEditor();
    }

    private void openTextEditor() {
        Intent intent = new Intent(this, TextActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("BUNDLE_LIST_CHOSEN_PHOTO", imageList);
        intent.putExtras(bundle);
        startActivityForResult(intent, 106);
    }

    @Override
    public void onTextStyleSelected(IconResolver.TransitionStyle style) {
        switch (style) {
            case NONE:
                applyTransition(TransitionType.NONE, false, false);
                break;
            case RANDOM:
                applyTransition(TransitionType.CLOCK, true);
                break;
            case CLOCK:
                applyTransition(TransitionType.CLOCK, false);
                break;
            case CIRCLE:
                applyTransition(TransitionType.CIRCLE, false);
                break;
            case DISSOLVE:
                applyTransition(TransitionType.DISSOLVE, false);
                break;
            case BLINDV:
                applyTransition(TransitionType.BLIND_V, false);
                break;
            case FADE:
                applyTransition(TransitionType.FADE, false);
                break;
            case ZOOM:
                applyTransition(TransitionType.ZOOM, false);
                break;
            case SLIDE:
                applyTransition(TransitionType.SLIDE_LEFT, false);
                break;
            case FLASHW:
                applyTransition(TransitionType.FLASH_W, false);
                break;
            case FLASHB:
                applyTransition(TransitionType.FLASH_B, false);
                break;
            case BLINDH:
                applyTransition(TransitionType.BLIND_H, false);
                break;
            case BOARD:
                applyTransition(TransitionType.BOARD, false);
                break;
        }
    }

    /**
     * Stops the preview and, on a WorkQueue thread, rebuilds frames before either randomizing
     * motions or setting the one transition. The restart on the main thread replays the result
     * from frame 0.
     */
    private void applyTransition(final TransitionType type, final boolean random, final boolean flag) {
        hasChanges = true;
        stopPlayback();
        pauseRenderer();
        showProgress();
        WorkQueue.getInstance().execute(new WorkQueue.Callback() {
            @Override
            public void doInBackground() {
                pauseRenderer();
                videoMaker.prepareFrames(false);
                if (random) {
                    videoMaker.randomizeMotions();
                } else {
                    videoMaker.setTransition(type, flag);
                }
            }

            @Override
            public void onPostExecute() {
                hideProgress();
                stopAndRestart();
            }

            @Override
            public void onCancelled() {

            }
        });
    }

    /**
     * Convenience overload that always passes true as the third flag.
     */
    private void applyTransition(final TransitionType type, final boolean random) {
        applyTransition(type, random, true);
    }

    /**
     * Loads a theme by id from Realm in two steps. The filters are applied on a pool thread and
     * the music afterwards on the UI thread, then playback restarts. The activity is held weakly,
     * and the work stops once get() returns null.
     */
    private static class ThemeLoaderTask extends AsyncTask<Integer, Void, Integer> {
        private WeakReference<VideoMakerActivity> activityRef;

        ThemeLoaderTask(VideoMakerActivity activity) {
            activityRef = new WeakReference<VideoMakerActivity>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            com.FenleVan.VideoMakerSlideshow.util.Logger.error("onPreExecute", "onPreExecute: ");
        }

        @Override
        protected Integer doInBackground(Integer... themeIds) {
            // The theme is read inside a transaction and copied out with copyFromRealm, giving an
            // unmanaged object that can be passed to the activity without being tied to this Realm
            // instance.
            Realm realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            final ThemeOnline themeOnline = realm.where(ThemeOnline.class).equalTo("id", themeIds[0]).findFirst();
            realm.commitTransaction();
            ThemeOnline realmObject = realm.copyFromRealm(themeOnline);
            VideoMakerActivity activity = activityRef.get();
            // The id is returned even when the activity is gone; applyTheme checks the reference
            // again before doing anything.
            if (activity == null) return themeIds[0];
            activity.applyThemeFilters(realmObject);
            com.FenleVan.VideoMakerSlideshow.util.Logger.error("onPreExecute", "doInBackground: ");
            return themeIds[0];
        }

        @Override
        protected void onPostExecute(Integer id) {
            // Runs on the main thread, so the music part of the theme and the playback start
            // happen there.
            applyTheme(id);
        }

        protected void applyTheme(Integer id) {
            VideoMakerActivity activity = activityRef.get();
            if (activity == null) return;
            Realm realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            final ThemeOnline themeOnline = realm.where(ThemeOnline.class).equalTo("id", id).findFirst();
            realm.commitTransaction();
            ThemeOnline realmObject = realm.copyFromRealm(themeOnline);

            activity.applyThemeMusic(realmObject);
            com.FenleVan.VideoMakerSlideshow.util.Logger.error("onPreExecute", "onPostExecute: 1");
            activity.hideProgress();
            activity.startPlayback();
        }
    }

    /**
     * Flushes the renderer's caches and puts the output size back to the preview canvas width
     * after an export or a cancel.
     */
    private void resetRenderer() {
        videoMaker.clearCaches(true, false, true, false);
        videoMaker.setOutputSize(SlideshowRenderer.canvasWidth);
    }

    /**
     * Switches between the editor and the render screen; the main banner is hidden only while
     * rendering.
     */
    private void setRenderMode(boolean inRender) {
        if (inRender) {
            layoutAdMain.setVisibility(View.GONE);
            transparentOverlay.setVisibility(View.INVISIBLE);
            editorLayout.setVisibility(View.GONE);
            renderLayout.setVisibility(View.VISIBLE);
        } else {
            layoutAdMain.setVisibility(View.VISIBLE);
            editorLayout.setVisibility(View.VISIBLE);
            renderLayout.setVisibility(View.GONE);
        }
    }


    @Override
    public void onMessage(final String resultKey) {
        Logger.log("VideoMakerActivity1", "onFinishEncoder: > Create Video Success: " + resultKey);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showResultAd(resultKey);
                setRenderMode(false);
                hideCancelRenderDialog();
                resetRenderer();
                videoMaker.setMakingVideo(false);
                updateProgress(0);
            }
        });

    }

    /**
     * Registers the new file with the media scanner first. Online with a loaded interstitial, a
     * loading dialog shows and 800 ms later showAdThenSave registers the listener. Online without
     * a loaded ad, a listener is registered whose show callback opens the save screen. Offline,
     * the save screen opens directly.
     */
    private void showResultAd(String resultKey) {
        scanVideoFile(resultKey);
        if (DeviceUtils.isNetworkAvailable(this)) {
            if (AdManager.getInstance().isInterstitialFacebookLoaded()) {
                AlertDialog d = DialogUtils.showLoadingDialog(this);
                WorkQueue.getInstance().postDelayed(() -> showAdThenSave(d, resultKey), 800);
            } else {
                AdManager.getInstance().setAdListener(new AdHandler() {
                    @Override
                    public void show() {
                        openSaveActivity(resultKey);
                    }

                    @Override
                    public void load(AdNetwork network) {
                    }

                    @Override
                    public void destroy() {
                    }
                });
            }
        } else {
            openSaveActivity(resultKey);
        }
    }

    /**
     * Dismisses the loading dialog and registers a listener: when the ad is shown, the save screen
     * opens, and when it pauses, ClickGuard disables views.
     */
    private void showAdThenSave(AlertDialog d, String videoPath) {
        DialogUtils.dismissDialog(this, d);
        AdManager.getInstance().setAdListener(new AdHandler() {
            @Override
            public void show() {
                openSaveActivity(videoPath);
            }

            @Override
            public void pause() {
                ClickGuard.disableViews();
            }

            @Override
            public void load(AdNetwork network) {
            }

            @Override
            public void destroy() {
            }
        });
    }

    /**
     * Restarts the ad timer and opens the save screen for the file. The file name keeps its
     * leading separator, so "/x/Movies/a.mp4" gives "/a.mp4". The cast applies before the
     * multiply, so a 20.7 second total becomes 20000 ms.
     */
    private void openSaveActivity(String resultKey) {
        showEventAd(AnalyticsEvent.VIDEO_SAVED);
        AdTimer.getInstance().reset();
        AdTimer.getInstance().start();
        Intent intent = new Intent(this, SaveActivity.class);
        String filename = resultKey.substring(resultKey.lastIndexOf(File.separator));
        Video video = new Video(0, resultKey, filename, (int) videoMaker.getTotalDuration() * 1000);
        Bundle bundle = new Bundle();
        bundle.putParcelable("video", video);
        bundle.putString("type", "VIDEO");
        bundle.putBoolean("key_after_making_video", true);
        bundle.putBoolean("VIDEO_EDITOR", true);
        intent.putExtras(bundle);
        startActivityForResult(intent, 110);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void showExportDialog() {
        pausePlayback();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_export, null);
        builder.setView(dialogView);
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();
        RadioGroup rgExport = dialogView.findViewById(R.id.rg_option_export);
        RadioButton rd480 = dialogView.findViewById(R.id.rd_480_normal);
        RadioButton rd720 = dialogView.findViewById(R.id.rd_720_hd);
        RadioButton rd1080 = dialogView.findViewById(R.id.rd_1080_hd);
        ImageView iv480 = dialogView.findViewById(R.id.iv_480_export);
        ImageView iv720 = dialogView.findViewById(R.id.iv_720_export);
        ImageView iv1080 = dialogView.findViewById(R.id.iv_1080_export);
        iv480.setImageResource(R.drawable.icon_480_selected);
        selectedResolution = 480;
        LinearLayout btnSave = dialogView.findViewById(R.id.btn_dialog_save);
        LinearLayout btnCancel = dialogView.findViewById(R.id.btn_dialog_Cancel);
        final Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_click_image);
        btnSave.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        btnSave.startAnimation(animation);
                        break;
                    case MotionEvent.ACTION_UP:
                        btnSave.clearAnimation();
                        break;
                }
                return false;
            }
        });
        btnCancel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        btnCancel.startAnimation(animation);
                        break;
                    case MotionEvent.ACTION_UP:
                        btnCancel.clearAnimation();
                        break;
                }
                return false;
            }
        });
        scaleViewToWidth(iv480, 141, 103);
        scaleViewToWidth(iv720, 141, 103);
        scaleViewToWidth(iv1080, 141, 103);

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                outputResolution = selectedResolution;
                switch (outputResolution) {
                    case 1088:
                        rd1080.setChecked(true);
                        renderWithLog(outputResolution, AnalyticsEvent.SAVE_VIDEO_1080);
                        break;
                    case 720:
                        rd720.setChecked(true);
                        renderWithLog(outputResolution, AnalyticsEvent.SAVE_VIDEO_720);
                        break;
                    case 480:
                        rd480.setChecked(true);
                        renderWithLog(outputResolution, AnalyticsEvent.SAVE_VIDEO_480);
                        break;
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        rgExport.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int idRadio) {
                hasChanges = true;
                switch (idRadio) {
                    case R.id.rd_480_normal:
                        selectedResolution = 480;
                        iv480.setImageResource(R.drawable.icon_480_selected);
                        iv720.setImageResource(R.drawable.icon_720);
                        iv1080.setImageResource(R.drawable.icon_1080);
                        break;
                    case R.id.rd_720_hd:
                        selectedResolution = 720;
                        iv480.setImageResource(R.drawable.icon_480);
                        iv720.setImageResource(R.drawable.icon_720_selected);
                        iv1080.setImageResource(R.drawable.icon_1080);
                        break;
                    case R.id.rd_1080_hd:
                        selectedResolution = 1088;
                        iv480.setImageResource(R.drawable.icon_480);
                        iv720.setImageResource(R.drawable.icon_720);
                        iv1080.setImageResource(R.drawable.icon_1080_selected);
                        break;
                }
            }
        });
        dialog.show();
    }

    /**
     * Puts the screen into render mode and starts the encode thread; a themed save also fires its
     * own event.
     */
    private void startRender(int maxSize) {
        showStatus(R.string.txt_dialog_rendering);
        setRenderMode(true);
        renderThread = new Thread(() -> renderInBackground(maxSize));
        renderThread.start();
        if (themeApplied)
            showEventAd(AnalyticsEvent.VIDEO_SAVED_WITH_THEME);
    }


    /**
     * Runs on the render thread after prepareRenderAt has set the size and rebuilt frames. It
     * recomputes the audio range against the current frame count, then encodes with the progress
     * handler and the current audio flags.
     */
    private void renderInBackground(int maxSize) {
        try {
            // Waits a second before encoding. An interrupt during the wait is logged and encoding
            // is skipped.
            Thread.sleep(1000);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
            return;
        }
        computeRange();
        videoMaker.setOutputSize(maxSize);
        videoMaker.encode(progressHandler, audioTrimmed, audioFitsVideo, hasAudio);
    }

    /**
     * Same as startRender but for a remake requested from the save screen, so the thread calls
     * encodeAgain.
     */
    private void startRenderAsync(int maxSize) {
        showStatus(R.string.txt_dialog_rendering);
        setRenderMode(true);
        renderThread = new Thread(() -> renderAsyncInBackground(maxSize));
        renderThread.start();
        if (themeApplied)
            showEventAd(AnalyticsEvent.VIDEO_SAVED_WITH_THEME);
    }

    /**
     * Mirror of renderInBackground that calls encodeAgain; an interrupt during the one second wait
     * likewise skips encoding.
     */
    private void renderAsyncInBackground(int maxSize) {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
            return;
        }
        computeRange();
        videoMaker.setOutputSize(maxSize);
        videoMaker.encodeAgain(progressHandler, audioTrimmed, audioFitsVideo, hasAudio);
    }

    /**
     * Runs off the main thread: pauses the preview, sets the output size and rebuilds frames for
     * it before the encode thread starts.
     */
    private void prepareRenderAt(int maxSize) {
        pauseRenderer();
        videoMaker.setOutputSize(maxSize);
        videoMaker.prepareFrames(false);
    }

    /**
     * Fires the chosen size's event, prepares frames at that size in the background, then starts
     * the render thread on the main thread.
     */
    private void renderWithLog(final int outputSize, AnalyticsEvent adEvent) {
        showProgress();
        showEventAd(adEvent);
        WorkQueue.getInstance().execute(new WorkQueue.Callback() {
            @Override
            public void doInBackground() {
                prepareRenderAt(outputSize);
            }

            @Override
            public void onPostExecute() {
                startRender(outputSize);
                hideProgress();
            }

            @Override
            public void onCancelled() {

            }
        });
    }

    /**
     * Remake path: the same preparation without a size event, followed by startRenderAsync.
     */
    private void renderAsync(final int outputSize) {
        showProgress();
        WorkQueue.getInstance().execute(new WorkQueue.Callback() {
            @Override
            public void doInBackground() {
                prepareRenderAt(outputSize);
            }

            @Override
            public void onPostExecute() {
                startRenderAsync(outputSize);
                hideProgress();
            }

            @Override
            public void onCancelled() {

            }
        });
    }


    /**
     * Attaches the custom click handler to the render-screen buttons and the back and cancel
     * layouts, whose ids are all handled in OnCustomClick.
     */
    private void bindDialogButtons() {
        DeviceUtils.setOnCustomClick(cancelRenderButton, this);
        DeviceUtils.setOnCustomClick(waitRenderButton, this);
        DeviceUtils.setOnCustomClick(backLayout, this);
        DeviceUtils.setOnCustomClick(cancelRenderLayout, this);
    }


    @Override
    public void onTimeChanged(float startTime) {
        previewView.setFrame((int) (startTime * 30));
    }

    private void scanVideoFile(String videoPath) {
        DeviceUtils.scanFile(this, videoPath);
    }

    @Override
    public void onThemeProgress(final ThemeOnline theme, int status) {
        stopPlayback();
        ensurePlayer();
        loadThemeAudio();
        currentFrame = 0;
        pauseRenderer();
        seekBar.setProgress(0);
        timeText.setText(TimeFormatter.formatMinutesSeconds(0));
        previewView.setFrame(0);

        // A status of 0 clears the theme and restarts the preview. Anything else cancels an
        // earlier loader and starts a new one for this theme, queued after loadThemeAudio's clear.
        if (status == 0) {
            themeApplied = false;
            hideProgress();
            videoMaker.setTheme(null);
            stopAndRestart();
        } else {
            if (themeLoaderTask != null) {
                // Cancelling an AsyncTask means its onPostExecute is not called, so only the
                // newest loader applies its theme music.
                themeLoaderTask.cancel(true);
            }
            themeApplied = true;
            themeLoaderTask = new ThemeLoaderTask(this);
            themeLoaderTask.executeOnExecutor(WorkQueue.getInstance().getExecutor(), theme.getId());
        }
        hasChanges = true;
    }

    /**
     * Resets audio to the default music track. If ThemeUtils yields music, applyAudio uses that
     * default path with a range from 0 to the music's duration; an IllegalArgumentException leaves
     * only the path reset. Effects and theme are then cleared in the background and the frame
     * count reread on the main thread.
     */
    private void loadThemeAudio() {
        ThemeMusic themeMusic = null;
        audioPath = SlideshowRenderer.getDefaultMusicPath();
        try {
            themeMusic = ThemeUtils.loadThemeMusic();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        if (themeMusic != null) {
            applyAudio(themeMusic.getAudioName(), SlideshowRenderer.getMaxFrameCount(), audioPath, 0, themeMusic.getDuration());
            applyRenderSettings();
        }

        WorkQueue.getInstance().execute(new WorkQueue.Callback() {
            @Override
            public void doInBackground() {
                videoMaker.resetEffects();
                videoMaker.setTheme(null);
            }

            @Override
            public void onPostExecute() {
                totalFrames = videoMaker.getTotalFrames();
            }

            @Override
            public void onCancelled() {
            }
        });
    }


    /**
     * Called from the loader's background thread. Filters are applied one per image while both
     * lists have entries, so 5 filters and 3 images apply 3; a null list applies none.
     * FilterType.valueOf throws for a type name that has no matching constant.
     */
    void applyThemeFilters(ThemeOnline theme) {
        // The theme volume is in percent, e.g. 90 gives 0.9.
        setPlaybackVolume(theme.getVolume() / 100f);
        List<ThemeFilters> filters = theme.getFilters();

        int count = filters == null ? 0 : filters.size();
        for (int i = 0; i < count && i < imageList.size(); ++i) {
            ThemeFilters filter = filters.get(i);
            FilterType type = FilterType.valueOf(filter.getType());
            videoMaker.setFilter(filter.getId(), type);
        }

        videoMaker.setTheme(theme);
        // Theme and duration are set after the filters so the rebuilt slides use the user's
        // current per-image duration.
        videoMaker.setDuration(imageDuration, false, true);
    }


    /**
     * Runs on the main thread after the filters. The frame count is reread first because the theme
     * may have changed it. A theme without music keeps the default audio from loadThemeAudio;
     * theme id 1 reads its mp3 from the audio folder, and others from the theme's extracted Audio
     * subfolder.
     */
    void applyThemeMusic(ThemeOnline theme) {
        totalFrames = videoMaker.getTotalFrames();
        if (theme.getMusic() == null) return;
        String audioPath;
        if (theme.getId() == 1)
            audioPath = StoragePaths.audioDir + theme.getMusic().getAudioName() + ".mp3";
        else
            audioPath = StoragePaths.extractDir + "/" + ThemeUtils.getThumbName(theme) + "/Audio/" + theme.getMusic().getAudioName() + ".mp3";

        applyAudio(theme.getMusic().getAudioName(), theme.getMusic().getDuration(),
                audioPath,
                0, theme.getMusic().getDuration());
        applyRenderSettings();
    }

    /**
     * A no-argument Handler binds to the looper of the thread that creates it, here the main
     * thread in initEditor, so encoder messages sent from the render thread are handled on the UI
     * thread. arg1 carries the percentage, and the activity is held weakly so queued messages do
     * not keep it alive.
     */
    private static class ProgressHandler extends Handler {
        private final WeakReference<VideoMakerActivity> activityRef;

        private ProgressHandler(VideoMakerActivity activity) {
            activityRef = new WeakReference<VideoMakerActivity>(activity);
        }

        @Override
        public void handleMessage(Message m) {
            super.handleMessage(m);
            int progress = m.arg1;
            final VideoMakerActivity activity = activityRef.get();
            if (activity != null) {
                activity.updateProgress(progress);
            }
        }
    }


    /**
     * Adapter for the confirm dialog's yes button: opens the export dialog so the user can save
     * before leaving.
     */
    private void onSaveConfirmed(DialogInterface first, int second) {
        showExportDialog();
    }

    /**
     * Shows the unsaved-changes dialog. The three listeners follow the order of the three button
     * labels: cancel dismisses, yes opens export, and no closes the screen and sends the theme
     * broadcast.
     */
    private void confirmExit() {
        DialogUtils.getInstance().showConfirmDialog(this, R.string.save_no_video, R.string.text_button_cancel_dialog,
                R.string.text_button_yes,
                R.string.text_button_no, (di, i) -> dismissDialog(di, i),
                (di, i) -> onSaveConfirmed(di, i),
                (di, i) -> onExitConfirmed(di, i));
    }

    private static void dismissDialog(DialogInterface first, int second) {
        first.dismiss();
    }

    private void onExitConfirmed(DialogInterface first, int second) {
        finish();
        sendThemeBroadcast();
    }

    @Override
    public void onThemeSelected(ThemeOnline theme, int position) {
        if (themeMenuDialog != null)
            themeMenuDialog.dismiss();
        showProgressWithMessage(getString(R.string.text_loading_themes));
        stopPlayback();
        theme.setDownloaded(true);
        categoryView.scrollThemeAdapter(position);
        ThemeUtils.saveTheme(theme);
        onThemeProgress(theme, 1);
        hasChanges = true;
        themeDownloaded = true;
    }


    @Override
    public void onUnlockRequested() {
        unlockThemeInEditor();
    }

    /**
     * Prefers AdMob, then initialises the rewarded manager. Test mode uses fixed test ids;
     * otherwise the native keys from the ad parameters of both networks are passed.
     */
    private RewardedVideoManager initRewarded() {
        RewardedVideoManager.getInstance().preferAdmob();
        if (AdManager.getInstance().isTestMode()) {
            return RewardedVideoManager.getInstance().init(this, "ca-app-pub-3940256099942544/5224354917", "YOUR_PLACEMENT_ID", true);
        }
        String admobId = AdManager.getInstance().getKeyAdParameter().getAdmobKeys().getNativeKey();
        String fbId = AdManager.getInstance().getKeyAdParameter().getFacebookKeys().getNativeKey();
        Logger.log("VideoMakerActivity1", "REAL ADS: " + fbId);
        return RewardedVideoManager.getInstance().init(this, admobId, fbId, false);
    }


    /**
     * Passes the theme and its list position to the download menu and listens for its callbacks.
     * commitAllowingStateLoss lets the dialog be added even after the activity has saved its
     * state.
     */
    public void showThemeDialog(ThemeOnline theme, int position) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("BUNDLE_THEME_DOWNLOAD_THEME", theme);
        bundle.putInt("BUNDLE_THEME_DOWNLOAD_POSITION", position);
        themeMenuDialog = DialogDownLoadThemeMenu.newInstance(bundle);
        themeMenuDialog.setCancelable(false);
        themeMenuDialog.setListener(this);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(themeMenuDialog, "dialogDownLoadThemeMenu");
        ft.commitAllowingStateLoss();
    }

    /**
     * Re-initialises the rewarded manager if it was detached, then shows a loading dialog. The
     * dialog is hidden when the video starts, fails or closes without a reward. A reward resumes
     * the theme download in the menu, provided the menu exists and the activity is not finishing.
     */
    private void unlockThemeInEditor() {
        showEventAd(AnalyticsEvent.UNLOCK_THEME_IN_EDITOR);
        if (RewardedVideoManager.getInstance().isDetached()) {
            initRewarded();
        }
        DialogUtils.getInstance().showLoading(this, getString(R.string.message_loading_ads));
        RewardedVideoManager.getInstance().show(new AdStateListener() {
            @Override
            public void onVideoRewarded() {
                Logger.log("VideoMakerActivity1", "UNLOCKED. DOWNLOAD STICKER");
                WorkQueue.getInstance().post(this::resumeThemeDownload);
            }

            private void resumeThemeDownload() {
                if (themeMenuDialog != null && !isFinishing()) {
                    themeMenuDialog.resumeDownload();
                }
            }

            @Override
            public void onAdFailed() {
                DialogUtils.getInstance().hideLoading(VideoMakerActivity.this);
                WorkQueue.getInstance().post(() -> showSystemBusyToast());
            }

            private void showSystemBusyToast() {
                ToastUtils.show(R.string.text_video_system_busy, Toast.LENGTH_LONG);
            }

            @Override
            public void onVideoClosedWithoutReward() {
                DialogUtils.getInstance().hideLoading(VideoMakerActivity.this);
            }

            @Override
            public void onVideoStarted() {
                DialogUtils.getInstance().hideLoading(VideoMakerActivity.this);
            }
        });
    }

    /**
     * Sent only when a theme was downloaded during this session, carrying a fixed extra under the
     * theme-sticker action.
     */
    private void sendThemeBroadcast() {
        if (themeDownloaded) {
            Intent service = new Intent();
            service.putExtra("KEY_DOWNLOAD_THEME_SUCCESS", 2019);
            service.setAction("ACTION_CHANGER_THEME_STICKER");
            sendBroadcast(service);
        }
    }

    private void showEventAd(AnalyticsEvent adEvent) {
        AdHelper.showAd(this, adEvent);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.seekBar:
                currentFrame = (progress * totalFrames) / 100;
                //play music when seekbar progress
                if (mediaPlayer != null) {
                    if (mediaPlayer.getCurrentPosition() >= (audioEnd * 1000)) {
                        mediaPlayer.seekTo(audioStart * 1000);
                    } else {
                        if (isPlaying && !mediaPlayer.isPlaying()) {
                            mediaPlayer.seekTo((int) ((currentFrame * 1.0f / 30.0f * 1000.0f) % ((audioEnd - audioStart) * 1000) + audioStart * 1000));
                            mediaPlayer.start();
                        }
                    }
                }

                if (fromUser) {
                    pauseRenderer();
                    timeText.setText(TimeFormatter.formatMinutesSeconds(currentFrame / 30));
                    if (mediaPlayer != null) {
                        mediaPlayer.seekTo((int) ((currentFrame * 1.0f / 30.0f * 1000.0f) % ((audioEnd - audioStart) * 1000) + audioStart * 1000));
                    }
                }
                break;
            case R.id.progressVolume:
                volume = progress * 1f / 100;
                setPlaybackVolume(volume);
                break;
        }
    }

    /**
     * Also writes the renderer's static defaultScale, so the value is shared with the renderer,
     * not kept only on the player.
     */
    private void setPlaybackVolume(float volume) {
        SlideshowRenderer.defaultScale = volume;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
        hasChanges = true;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {
            case R.id.progressVolume:
                break;
            case R.id.seekBar:
                pauseRenderer();
                pausePlayback();
                break;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {
            case R.id.progressVolume:
                applyRenderSettings();
                break;
            case R.id.seekBar:
                pauseRenderer();
                int progress = (seekBar.getProgress() * totalFrames) / 100;
                if (progress == 0) {
                    showProgress();
                    WorkQueue.getInstance().execute(new WorkQueue.Callback() {
                        @Override
                        public void doInBackground() {
                            videoMaker.prepareFrames(false);
                        }

                        @Override
                        public void onPostExecute() {
                            hideProgress();
                            stopAndRestart();
                        }

                        @Override
                        public void onCancelled() {

                        }
                    });
                } else {
                    resumePlayback();
                }
                break;
        }
    }

    private void showStatus(int resourceId) {
    }

    // Advances the preview by one frame roughly every 33 ms (about 30 fps).
    private Runnable createFrameTask(final Handler h) {
        // Reschedules itself only while frames remain and isPlaying is true. At the end, or when a
        // run finds playback off, it rebuilds frames in the background and restarts from frame 0,
        // which loops the preview. In every run it still draws the current frame, so 300 of 600
        // frames puts the bar at 50.
        return new Runnable() {
            @Override
            public void run() {
                if (currentFrame < totalFrames && isPlaying) {
                    h.postDelayed(this, 33);
                } else {
                    showProgress();
                    WorkQueue.getInstance().execute(new WorkQueue.Callback() {
                        @Override
                        public void doInBackground() {
                            pauseRenderer();
                            videoMaker.prepareFrames(false);
                        }

                        @Override
                        public void onPostExecute() {
                            hideProgress();
                            stopAndRestart();
                        }

                        @Override
                        public void onCancelled() {

                        }
                    });
                }
                if (totalFrames != 0) {
                    seekBar.setProgress(currentFrame * 100 / totalFrames);
                }

                timeText.setText(TimeFormatter.formatMinutesSeconds(currentFrame / 30));
                previewView.setFrame(currentFrame);
                currentFrame++;
            }
        };
    }

    /**
     * Silent-loop variant used after the player is released: at the end it calls stopAndRelease,
     * which calls restartPlayback and schedules this variant again. A zero frame count makes the
     * division throw, which is swallowed so the frame is still drawn.
     */
    private Runnable createFrameTaskAlt(final Handler h) {
        return new Runnable() {
            @Override
            public void run() {
                if (currentFrame < totalFrames && isPlaying) {
                    h.postDelayed(this, 33);
                } else {
                    stopAndRelease();
                }

                try {
                    seekBar.setProgress(currentFrame * 100 / totalFrames);
                } catch (Exception ignored) {
                }
                timeText.setText(TimeFormatter.formatMinutesSeconds(currentFrame / 30));
                previewView.setFrame(currentFrame);
                currentFrame++;
            }
        };
    }

    /**
     * The first frame runs 33 ms after scheduling; each run then posts the next one itself.
     */
    private void scheduleFrame() {
        if (frameHandler != null) {
            frameHandler.postDelayed(createFrameTask(frameHandler), 33);
        }
    }

    private void scheduleFrameAlt() {
        if (frameHandler != null) {
            frameHandler.postDelayed(createFrameTaskAlt(frameHandler), 33);
        }
    }

    /**
     * Does nothing while canPlay is false. The frame loop is scheduled before the audio is loaded,
     * so an IOException from setDataSource or prepare is only logged and the video keeps playing
     * without sound. reset returns a used player to the idle state that setDataSource requires,
     * and playback starts at audioStart, so 12 seconds seeks to 12000 ms.
     */
    private void startPlayback() {
        keepScreenOn();

        if (canPlay) {
            if (mediaPlayer != null) {
                mediaPlayer.reset();
            }
            try {
                computeRange();
                videoMaker.setAudioRange(audioStart, audioEnd);
                isPlaying = true;
                isStopped = false;
                currentFrame = 0;
                totalFrames = videoMaker.getTotalFrames();
                trimView.setDuration(totalFrames / 30);
                scheduleFrame();
                playIcon.setVisibility(View.INVISIBLE);

                if (mediaPlayer != null) {
                    mediaPlayer.setDataSource(audioPath);
                    mediaPlayer.prepare();
                    mediaPlayer.setLooping(true);
                    mediaPlayer.seekTo(audioStart * 1000);
                    mediaPlayer.setVolume(volume, volume);
                    mediaPlayer.start();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Releases and nulls the player, so audio stays off until ensurePlayer runs again, then
     * restarts the silent frame loop from frame 0.
     */
    private void restartPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        computeRange();
        videoMaker.setAudioRange(audioStart, audioEnd);
        isPlaying = true;
        isStopped = false;
        currentFrame = 0;
        totalFrames = videoMaker.getTotalFrames();
        isPlaying = true;
        scheduleFrameAlt();
        playIcon.setVisibility(View.INVISIBLE);
    }

    /**
     * Keeps currentFrame, so a later resume continues where the preview stopped.
     */
    private void pausePlayback() {
        allowScreenOff();
        isPlaying = false;
        cancelCallbacks();

        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }

        playIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Resumes from currentFrame without resetting the player; start continues the audio from its
     * paused position.
     */
    private void resumePlayback() {
        keepScreenOn();

        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        }

        isPlaying = true;
        isStopped = false;
        scheduleFrame();
        playIcon.setVisibility(View.INVISIBLE);
    }

    /**
     * Resets to frame 0 and shows the total length on the time label, 600 frames as 20 seconds. A
     * stopped MediaPlayer must be prepared again before it can start, which startPlayback handles
     * through reset and prepare.
     */
    private void stopPlayback() {
        currentFrame = 0;
        timeText.setText(TimeFormatter.formatMinutesSeconds(videoMaker.getTotalFrames() / 30));
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
        cancelCallbacks();
        isPlaying = false;
        isStopped = true;
        playIcon.setVisibility(View.VISIBLE);
    }

    private void cancelCallbacks() {
        if (frameHandler != null) {
            frameHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Standard way to replay from frame 0 after the renderer's frames or audio have changed.
     */
    private void stopAndRestart() {
        stopPlayback();
        startPlayback();
    }

    /**
     * Same as stopPlayback but leaves the time label as it is; used when the activity stops.
     */
    private void stopForStart() {
        currentFrame = 0;
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }

        cancelCallbacks();
        isPlaying = false;
        isStopped = true;
        playIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Stops the preview and switches to the silent loop with the player released.
     */
    private void stopAndRelease() {
        stopPlayback();
        restartPlayback();
    }

    // Falls back to the full track when the chosen range is longer than the video,
    // and marks the audio as trimmed when it does not start at 0 or ends early.
    private void computeRange() {
        // Example: start 0, end 58, duration 58 and 600 total frames gives 1740 frames, more than
        // 600, so fits is false and the end stays 58; trimmed is false because the range starts at
        // 0 and ends at the duration. A range of 5 to 15 gives 300 frames, so fits is true, and
        // trimmed is true.
        int currentTrackFrames = (audioEnd - audioStart) * 30;
        if (currentTrackFrames > videoMaker.getTotalFrames()) {
            audioFitsVideo = false;
            audioEnd = audioDuration;
        } else {
            audioFitsVideo = true;
        }

        audioTrimmed = !(audioStart == 0 && (audioEnd == audioDuration || audioEnd >= videoMaker.getTotalDuration()));
    }

    @Override
    protected void onDestroy() {
        AdManager.getInstance().destroyAds(RENDER_BANNER_KEY);
        AdManager.getInstance().destroyAds(MAIN_BANNER_KEY);
        if (videoMaker != null) {
            videoMaker.reset();
        }

        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopForStart();
        pauseRenderer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        canPlay = false;
        pausePlayback();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!canPlay) {
            canPlay = true;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_maker;
    }

}
