/*
 * Plays a picked video with a seek bar and a trim range, then saves the range as a cut video or as
 * extracted audio, depending on the "type" extra. initViews reads the intent, builds the views and
 * the thumbnail strip, and picks VideoTrimmer or AudioExtractor. initData then wires playback and
 * the banner. On save, the range goes to the chosen worker, which reports back through the
 * ProcessListener callbacks: onStarted opens the render dialog, onProgress feeds it, and onOutput
 * or onError ends the job. A finished job is scanned, may be followed by an interstitial, and
 * opens SaveActivity.
 */
package com.FenleVan.VideoMakerSlideshow.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import lansatix.callback.AdHandler;
import lansatix.callback.AdNetwork;
import lansatix.callback.CustomClickListener;
import lansatix.CardHeight;
import lansatix.util.DeviceUtils;
import lansatix.util.DialogUtils;
import lansatix.util.FileUtils;
import lansatix.util.ToastUtils;
import lansatix.util.WorkQueue;

import com.FenleVan.VideoMakerSlideshow.BaseActivity;
import com.FenleVan.VideoMakerSlideshow.config.StoragePaths;
import com.FenleVan.VideoMakerSlideshow.dialog.DialogRenderVideo;
import com.FenleVan.VideoMakerSlideshow.callback.ProcessListener;
import com.FenleVan.VideoMakerSlideshow.trimmer.FrameExtractor;
import com.FenleVan.VideoMakerSlideshow.trimmer.MainThreadPoster;
import com.FenleVan.VideoMakerSlideshow.trimmer.ThumbnailAdapter;
import com.FenleVan.VideoMakerSlideshow.trimmer.SpacingDecoration;
import com.FenleVan.VideoMakerSlideshow.render.AudioExtractor;
import com.FenleVan.VideoMakerSlideshow.render.FrameTimeUtils;
import com.FenleVan.VideoMakerSlideshow.render.RenderTask;
import com.FenleVan.VideoMakerSlideshow.render.VideoTrimmer;
import com.FenleVan.VideoMakerSlideshow.util.TimeFormatter;
import com.FenleVan.VideoMakerSlideshow.util.Logger;
import com.FenleVan.VideoMakerSlideshow.util.DisplayUtils;
import com.FenleVan.VideoMakerSlideshow.util.AdHelper;
import com.FenleVan.VideoMakerSlideshow.model.Video;
import com.FenleVan.VideoMakerSlideshow.ui.view.CustomTimeLineTrimView;
import com.privoza.analytics.AnalyticsEvent;
import com.privoza.analytics.AudioFileManager;
import bazooka.ads.ClickGuard;
import ads.AdBackgroundHelper;
import ads.AdManager;
import adconfig.AdTimer;
import com.videomaker.photos.music.videoeditor.slideshow.R;

import java.io.File;

/**
 * The activity is its own listener for clicks, seek bar changes, trim handle moves, render dialog
 * cancel and job progress, so all these callbacks share the fields below.
 */
public class VideoTrimmerActivity extends BaseActivity implements
        View.OnClickListener,
        SeekBar.OnSeekBarChangeListener,
        CustomClickListener ,
        DialogRenderVideo.OnCancelListener , ProcessListener, CustomTimeLineTrimView.SetTimeListener {

    /**
     * Built once per class load from the clock plus a fixed suffix; the same tag is passed to the
     * banner load and back to destroyAds in onDestroy, so both must keep using this field.
     */
    private static final String adRequestTag = System.currentTimeMillis() + "2342";
    /**
     * Mirrors the play/pause toggle kept by play() and pause(); a tap on the video container reads
     * it to choose which of the two to call.
     */
    private boolean isPlaying;
    private RecyclerView timeLineRecycler;
    private ThumbnailAdapter thumbAdapter;
    @BindView(R.id.tvTimeControl)
    TextView tvTimeControl;
    @BindView(R.id.seek_bar_trimmer)
    SeekBar seekBarTrimmer;
    @BindView(R.id.tvDuration)
    TextView tvDuration;
    private ImageView playButton;
    /**
     * Comes from the intent extra "video". When it is absent, initViews finishes early and
     * initData returns, so the other fields stay unset.
     */
    private Video video;
    /**
     * Compared against "VIDEO" and "MP3". It selects the worker, the title, the output name and
     * extension, and what SaveActivity receives.
     */
    private String type;
    private CustomTimeLineTrimView trimView;
    private VideoView videoView;
    private RelativeLayout videoContainer;
    private ImageView backButton, filterButton;
    private Handler handler;
    private LinearLayout saveButton, backLayout;
    private TextView titleText;
    private String videoTitle;
    @BindView(R.id.linear_ad_video_trimmer) LinearLayout layoutAd;
    private VideoTrimmer videoTrimmer;
    private String videoPath;
    /**
     * Length of the chosen range in whole seconds, taken at save time as end minus start;
     * SaveActivity gets it multiplied by 1000 as milliseconds.
     */
    private int trimDuration;
    /**
     * Set on each save to a timestamped file under StoragePaths.baseDir; it is scanned after
     * success and deleted by cleanupAfterRender on cancel or error.
     */
    private String outputPath;
    private AudioExtractor audioConverter;

    private ProgressDialog progressDialog2;

    // Timeline thumbnail settings; frameCount is recomputed from the thumbnail width
    private int frameCount = 10;
    /**
     * extractDurationMs is passed as the end of the sampling window. sampleNumerator over
     * sampleDenominator scales thumbnailHeight into the sample duration, and with both at 500 the
     * ratio is 1.
     */
    private int extractDurationMs = 5000;
    private int sampleNumerator = 500;
    private int sampleDenominator = 500;

    FrameExtractor frameExtractor;
    private DialogRenderVideo renderDialog;
    /**
     * Cleared when the render dialog opens and set by cleanupAfterRender. While it is set,
     * handleRenderResult drops a late output, so a cancelled or failed job does not open the save
     * screen.
     */
    private boolean isRendering = false;
    private int thumbnailHeight;

    @Override
    protected void initViews() {
        progressDialog2 = new ProgressDialog(this);
        video = getIntent().getParcelableExtra("video");
        type = getIntent().getStringExtra("type");
        // A missing video ends the activity at once; initData checks the same field and returns,
        // so nothing else is wired.
        if (video == null) {
            AudioFileManager.logError("VideoTrimmerActivity", "mVideos == NULL");
            finish();
            ToastUtils.show(R.string.message_pick_video_error);
            return;
        }

        trimView = (CustomTimeLineTrimView) findViewById(R.id.trimView);
        videoView = (VideoView) findViewById(R.id.videoView);
        videoContainer = (RelativeLayout) findViewById(R.id.rlContainerVideo);
        // Width takes the screen width and height takes the screen height.
        videoContainer.getLayoutParams().width = DisplayUtils.getScreenWidth(this);
        videoContainer.getLayoutParams().height = DisplayUtils.getScreenHeight(this);
        saveButton = (LinearLayout) findViewById(R.id.ln_trimmer_save);
        titleText = (TextView) findViewById(R.id.tvTitle);
        backButton = (ImageView) findViewById(R.id.iv_trimmer_back);
        backLayout = (LinearLayout) findViewById(R.id.ln_trimmer_back);
        playButton = (ImageView) findViewById(R.id.imgPlay);
        filterButton = (ImageView) findViewById(R.id.iv_trimmer_filter);

        backLayout.setOnClickListener(this);
        trimView.setOnSetTimeOfStickerListener(this);
        videoContainer.setOnClickListener(this);
        // Playback starts right away below, so the play icon stays hidden until a pause.
        playButton.setVisibility(View.INVISIBLE);

        timeLineRecycler = findViewById(R.id.recycler_time_line_video_trimmer);

        handler = new Handler();;
        scaleViewToWidth(backButton ,13, 23);
        scaleViewToWidth(filterButton ,20, 20);

        // Any type other than "VIDEO" gets the audio worker, but the save handler acts only for
        // "VIDEO" or "MP3".
        if (type.equals("VIDEO")) {
            titleText.setText(getString(R.string.text_video_trimmer));
            videoTrimmer = new VideoTrimmer();
            videoTrimmer.setListener(this);
        } else {
            titleText.setText(getString(R.string.text_video_to_mp3));
            audioConverter = new AudioExtractor();
            audioConverter.setListener(this);
        }
        // A failure to set the path is only logged; start is still called below.
        try {
            videoView.setVideoPath(video.getPath());
        } catch (Exception e) {
            Logger.error("Error", e.getMessage());
            e.printStackTrace();
        }
        videoView.requestFocus();
        videoView.start();
        isPlaying = true;

        //set Duration
        trimView.setDuration(video.getDuration() / 1000);

        //set data to Timeline and add video

        frameExtractor = new FrameExtractor();
        videoPath = video.getPath();
        Logger.debug("check_video",videoPath);

        //height
        thumbnailHeight = (int) (DeviceUtils.getDisplayMetrics().heightPixels * 0.07f);
        int thumbnailWidth = thumbnailHeight * 3 / 4;

        int screenWidth = DeviceUtils.getDisplayMetrics().widthPixels;
        // Enough thumbnails to fill the screen width, rounded up; for example, 1080 / 105 = 10.29
        // gives 11.
        frameCount = (int) Math.ceil((float) screenWidth / thumbnailWidth);
        timeLineRecycler.setLayoutManager(new LinearLayoutManager(getApplication(), RecyclerView.HORIZONTAL, false));
        thumbAdapter = new ThumbnailAdapter(getApplication(), thumbnailHeight);
        timeLineRecycler.setAdapter(thumbAdapter);
        timeLineRecycler.addItemDecoration(new SpacingDecoration(0, frameCount));
        // consumeTouch always returns true, so the strip cannot be scrolled by hand.
        timeLineRecycler.setOnTouchListener((v, event) -> consumeTouch(v, event));
        if (sampleNumerator > 0 && sampleDenominator > 0) {
            // With both factors at 500 this equals thumbnailHeight, for example 500 * 140 / 500 =
            // 140. The cast makes the multiplication long.
            long sampleDurationMs = (long) sampleNumerator * thumbnailHeight / sampleDenominator;
            // Requests count frames from the window between 1000 ms and extractDurationMs (5000
            // ms).
            extractFrames(videoPath, frameCount, 1000, extractDurationMs, sampleDurationMs);
            Logger.debug("CheckUrl",(videoPath + frameCount + extractDurationMs + sampleDurationMs));
        }

        setupClickListeners();
    }

    /**
     * Back and save go through OnCustomClick; onClick handles only the video container.
     */
    private void setupClickListeners() {
        DeviceUtils.setOnCustomClick(backLayout, this);
        DeviceUtils.setOnCustomClick(saveButton, this);
    }

    @Override
    public void OnCustomClick(View view, MotionEvent motionEvent) {
        switch (view.getId()) {
            case R.id.ln_trimmer_back:
                finish();
                break;

            case R.id.ln_trimmer_save:
                // Playback is paused before the job starts.
                pause();
                DeviceUtils.createFolder(StoragePaths.baseDir);
                // Both times are seconds from the trim view; for example, start 3 and end 13 give
                // 10, kept for openSaveScreen.
                trimDuration = trimView.getTimeEnd() - trimView.getTimeStart();
                if(type.equals("VIDEO") && videoTrimmer != null) {
                    // A formatted timestamp in the name gives each save its own file.
                    outputPath = StoragePaths.baseDir + File.separator + "Trimmer_" + FrameTimeUtils.formatTimestamp(System.currentTimeMillis()) + ".mp4";
                    videoTrimmer.trimVideo(this,video.getPath(),outputPath ,trimView.getTimeStart(),trimView.getTimeEnd());
                } else if(type.equals("MP3") && audioConverter != null) {
                    outputPath = StoragePaths.baseDir + File.separator + "toAudio_" + FrameTimeUtils.formatTimestamp(System.currentTimeMillis()) + ".mp3";
                    audioConverter.extractAudio(this,video.getPath(), outputPath , trimView.getTimeStart(),trimView.getTimeEnd());
                }
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_trimmer;
    }

    @Override
    protected void initData() {

        if (video == null) {
            return;
        }
        loadAd();

        tvTimeControl.setText(TimeFormatter.formatMinutesSeconds(0));
        tvDuration.setText(TimeFormatter.formatMinutesSeconds(video.getDuration() / 1000));
        seekBarTrimmer.setOnSeekBarChangeListener(this);
        videoView.setOnPreparedListener(mediaPlayer -> onVideoPrepared(mediaPlayer));
        videoView.setOnCompletionListener(mediaPlayer -> onVideoCompleted(mediaPlayer));
    }

    private void onVideoPrepared(MediaPlayer mediaPlayer) {
        // The seek bar range is the video length in milliseconds, so its progress, seekTo and
        // getCurrentPosition share units.
        seekBarTrimmer.setMax(videoView.getDuration());
        startProgressUpdates();
    }

    private void onVideoCompleted(MediaPlayer mediaPlayer) {
        // Restarting on completion makes playback loop.
        play();
    }

    private void loadAd() {
        // The banner callbacks show the slot and size it to 50 dp on load, and hide it on destroy.
        // adRequestTag lets onDestroy release this request.
        AdManager.getInstance().loadBanner(this, layoutAd, new AdHandler() {

            @Override
            public void destroy() {
                layoutAd.setVisibility(View.GONE);
            }

            @Override
            public void load(AdNetwork adNetwork) {
                AdBackgroundHelper.setBannerBackground(layoutAd, adNetwork);
                layoutAd.setVisibility(View.VISIBLE);
                int height = (int) DeviceUtils.dpToPx(CardHeight.HEIGHT_50DP.getHeight(), VideoTrimmerActivity.this);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutAd.getLayoutParams();
                params.height = height;
                layoutAd.setLayoutParams(params);
            }

            @Override
            public void show() {

            }
        }, adRequestTag);
    }

    private void startProgressUpdates() {
        seekBarTrimmer.post(progressUpdater);
    }

    /**
     * Copies the player position into the seek bar (ms) and the time label (s). It reposts itself
     * every 100 ms only while the video plays; play() restarts the loop after a pause or
     * completion.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (seekBarTrimmer != null) {
                seekBarTrimmer.setProgress(videoView.getCurrentPosition());
                tvTimeControl.setText(TimeFormatter.formatMinutesSeconds(videoView.getCurrentPosition()/1000));
            }
            if (videoView.isPlaying()) {
                seekBarTrimmer.postDelayed(this, 100);
            }
        }
    };

    /**
     * Passes the height, sample duration, count and window to FrameExtractor. Each frame comes
     * back through onFrameExtracted, whose index is ignored, so thumbnails are added in arrival
     * order.
     */
    private void extractFrames(String videoPath, int count, long startMs, long endMs, long sampleDurationMs) {

        frameExtractor.extractFrames(videoPath, thumbnailHeight, sampleDurationMs, count, startMs, endMs,(bitmap, index) -> onFrameExtracted(bitmap, index));
    }

    private void addThumbnail(Bitmap bitmap) {
        thumbAdapter.addBitmap(bitmap);
    }

    /**
     * Null bitmaps are skipped, so the strip can hold fewer than frameCount thumbnails.
     */
    private void onFrameExtracted(Bitmap bmp, Integer integer) {
        if (bmp != null) {
            // Frames may arrive off the main thread; the adapter update is posted through
            // MainThreadPoster.
            MainThreadPoster.postWithKey("",()-> addThumbnail(bmp), 0L);
        }
    }

    @Override
    public void onProgress(int progress) {
        // Assumes onStarted has already created renderDialog; progress before that would find the
        // field null.
        renderDialog.setProgress(progress);
    }

    @Override
    public void onStarted(String status) {
        showRenderDialog();
    }

    /**
     * Adds the dialog through a fragment transaction. With setCancelable(false), only its own
     * cancel control closes it, and that control reports through onCancelRequested. The bundle
     * carries type under KEY_BUNDLE_RENDER_VIDEO.
     */
    private void showRenderDialog() {
        // Resets the flag for the new job, so its output will be accepted.
        isRendering = false;
        Bundle args = new Bundle();
        args.putString("KEY_BUNDLE_RENDER_VIDEO", type);

        renderDialog = DialogRenderVideo.newInstance(args);
        renderDialog.setCancelable(false);
        renderDialog.setCancelListener(this);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(renderDialog, "dialogRenderVideo");
        ft.commit();
    }

    @Override
    public void onOutput(String outFile) {
        handleRenderResult(outFile);
    }

    private void handleRenderResult(String outFile) {
        // Finishes the save only if the job was not cancelled or failed in the meantime.
        if (!isRendering) {
            dismissRenderDialog();
            finishSaving(outFile);
        }
    }

    @Override
    public void onError() {
        // Expects renderDialog to have been shown by onStarted.
        renderDialog.showStayRenderingError();
        renderDialog.setRenderErrorVisible(true);
        renderDialog.setCanCancel(true);
        cleanupAfterRender();
    }

    @Override
    public void onMessage(String message) {}

    private void scanMediaFile(String path) {
        DeviceUtils.scanFile(this, path);
    }

    /**
     * musicPath is the path the worker reported, while the media scan and the Video extra use
     * outputPath.
     */
    private void finishSaving(final String musicPath) {
        scanMediaFile(outputPath);
        if (DeviceUtils.shouldShowAds(this)) {
            // With a Facebook interstitial ready, a short loading dialog is shown first; otherwise
            // setAdListener shows an AdMob one if loaded, and the save screen opens when it closes
            // or at once without an ad.
            if (AdManager.getInstance().isInterstitialFacebookLoaded()) {
                AlertDialog loadingDialog = DialogUtils.showLoading(this);
                // Waits 800 ms with the loading dialog up before showAdThenSave sets the ad
                // listener.
                WorkQueue.getInstance().postDelayed(()->showAdThenSave(loadingDialog, musicPath), 800);
            } else {
                AdManager.getInstance().setAdListener(new AdHandler() {

                    @Override
                    public void show() {
                        openSaveScreen(musicPath);
                    }

                    @Override
                    public void load(AdNetwork adNetwork) {}

                    @Override
                    public void destroy() {}
                });
            }
        } else {
            openSaveScreen(musicPath);
        }
    }
    /**
     * Closes the loading dialog and sets a listener that opens the save screen when the ad reports
     * show, and disables views through ClickGuard on pause.
     */
    private void showAdThenSave(AlertDialog d, final String musicPath) {
        DialogUtils.dismiss(this, d);
        AdManager.getInstance().setAdListener(new AdHandler() {

            @Override
            public void show() {
                openSaveScreen(musicPath);
            }

            @Override
            public void pause() {
                ClickGuard.disableViews();
            }

            @Override
            public void load(AdNetwork adNetwork) {}

            @Override
            public void destroy() {}
        });
    }

    /**
     * Sends an analytics event chosen by type through AdHelper, restarts AdTimer, and starts
     * SaveActivity. A video result is passed as a Video built from outputPath, and an audio result
     * as the path plus a duration; a 10 s trim sends 10000 in both cases.
     */
    private void openSaveScreen(String musicPath) {
        if (type.equals("MP3")) trackEvent(AnalyticsEvent.VIDEO_TO_MP3_SAVED);
        else trackEvent(AnalyticsEvent.VIDEO_TRIMMER_SAVED);
        AdTimer.getInstance().reset();
        AdTimer.getInstance().start();
        Intent save = new Intent(this, SaveActivity.class);
        Bundle saveBundle = new Bundle();
        saveBundle.putString("type" , type);
        saveBundle.putBoolean("VIDEO_EDITOR", true);
        if (type.equals("VIDEO")) saveBundle.putParcelable("video" ,new Video(0, outputPath ,videoTitle ,trimDuration*1000));
        else {
            saveBundle.putString("music", musicPath);
            saveBundle.putInt("duration", trimDuration*1000);
        }
        save.putExtras(saveBundle);
        startActivity(save);

        // dismissRenderDialog checks for null, so calling it again after handleRenderResult is
        // harmless.
        dismissRenderDialog();
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.rlContainerVideo) {
            if(!isPlaying) {
                play();
            } else pause();
        }
    }

    /**
     * Resumes playback and restarts the progress loop, which stopped itself while paused.
     */
    private void play() {
        videoView.start();
        playButton.setVisibility(View.GONE);
        isPlaying = true;
        startProgressUpdates();
    }
    private void pause() {
        videoView.pause();
        // Clears this activity's handler. The progress loop is posted on the seek bar instead and
        // ends once the video stops playing.
        handler.removeCallbacksAndMessages(null);
        playButton.setVisibility(View.VISIBLE);
        isPlaying = false;
    }

    @Override
    public void onStartTimeChanged(float startTimePercent) {
        videoView.seekTo(trimView.getTimeStart() * 1000);
        pause();
        seekBarTrimmer.setProgress(trimView.getTimeStart() * 1000);
        tvTimeControl.setText(TimeFormatter.formatMinutesSeconds(trimView.getTimeStart()));
    }

    @Override
    public void onEndTimeChanged(float endTimePercent) {
        videoView.seekTo(trimView.getTimeEnd() * 1000);
        pause();
        seekBarTrimmer.setProgress(trimView.getTimeEnd() * 1000);
        tvTimeControl.setText(TimeFormatter.formatMinutesSeconds(trimView.getTimeEnd()));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        play();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user seek the video; the updater's own setProgress calls are ignored
        // here, so they do not trigger seeks.
        if (fromUser) {
            // Seek video to the selected position
            videoView.seekTo(progress);
            tvTimeControl.setText(TimeFormatter.formatMinutesSeconds(videoView.getCurrentPosition()/1000));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onCancelRequested() {
        dismissRenderDialog();
        cleanupAfterRender();
    }

    private void dismissRenderDialog() {
        if (renderDialog != null) {
            renderDialog.dismissSafely();
        }
    }

    /**
     * Marks the job as ended so a later onOutput is dropped, then cancels RenderTask and deletes
     * outputPath.
     */
    private void cleanupAfterRender() {
        isRendering = true;
        RenderTask.cancel(this);
        FileUtils.delete(new File(outputPath));
    }

    private void trackEvent(AnalyticsEvent event) {
        AdHelper.showAd(this, event);
    }

    @Override
    protected void onDestroy() {
        AdManager.getInstance().destroyAds(adRequestTag);
        super.onDestroy();
    }

    // Swallows touches so the timeline cannot be scrolled by the user
    private static boolean consumeTouch(View v, MotionEvent event) {
        return true;
    }
}
