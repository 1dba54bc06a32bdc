/*
 * Plays a list of picked clips one after another in a single VideoView, lets the user trim each
 * clip, and joins them into one file. initViews reads the clip list from the intent and wires the
 * views, and initData then builds trimRanges, one {start, end} pair in seconds per clip, and
 * starts clip 0. A watcher runnable posted on handler moves on to the next clip at each trim end,
 * while progressRunnable copies the playback position onto seekBarTrimmer. Saving hands videos and
 * trimRanges to VideoJoiner, whose messages come back through VideoJoinHandler to drive the render
 * dialog and then open the save screen.
 */
package com.FenleVan.VideoMakerSlideshow.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import ads.AdBackgroundHelper;
import ads.AdManager;
import adconfig.AdTimer;

import bazooka.ads.ClickGuard;

import butterknife.BindView;

import lansatix.CardHeight;
import lansatix.callback.AdHandler;
import lansatix.callback.AdNetwork;
import lansatix.callback.CustomClickListener;
import lansatix.util.DeviceUtils;
import lansatix.util.DialogUtils;
import lansatix.util.ToastUtils;
import lansatix.util.WorkQueue;

import com.FenleVan.VideoMakerSlideshow.BaseActivity;
import com.FenleVan.VideoMakerSlideshow.config.StoragePaths;
import com.FenleVan.VideoMakerSlideshow.dialog.DialogRenderVideo;
import com.FenleVan.VideoMakerSlideshow.render.RenderSession;
import com.FenleVan.VideoMakerSlideshow.render.VideoJoiner;
import com.FenleVan.VideoMakerSlideshow.util.AdHelper;
import com.FenleVan.VideoMakerSlideshow.util.DisplayUtils;
import com.FenleVan.VideoMakerSlideshow.util.TimeFormatter;
import com.FenleVan.VideoMakerSlideshow.model.Video;
import com.FenleVan.VideoMakerSlideshow.ui.adapter.JoinVideoAdapter;
import com.FenleVan.VideoMakerSlideshow.ui.view.CustomTrimView;
import com.privoza.analytics.AnalyticsEvent;
import com.privoza.analytics.AudioFileManager;
import com.videomaker.photos.music.videoeditor.slideshow.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class VideoJoinActivity extends BaseActivity
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, CustomClickListener,
        DialogRenderVideo.OnCancelListener, JoinVideoAdapter.JoinVideoClickListener,
        CustomTrimView.TimeChangeListener, CustomTrimView.OnTrimListener {

    private static final String TAG = "VideoJoinActivity";
    /**
     * Index into videos and trimRanges of the clip now loaded in videoView; trim edits, the
     * watcher runnable and clip taps all read or move it.
     */
    private int currentIndex;
    private RecyclerView recyclerView;
    private JoinVideoAdapter adapter;
    private RelativeLayout containerVideo;
    /**
     * Entry i is the {startSec, endSec} pair for clip i, kept in the same order as videos;
     * onTrimChanged edits the arrays in place, and this same list is handed to VideoJoiner when
     * saving.
     */
    private List<int[]> trimRanges;
    private ArrayList<Video> videos;
    private LinearLayout layoutJoinerSave;
    @BindView(R.id.seek_bar_trimmer)
    SeekBar seekBarTrimmer;
    private LinearLayout layoutJoinBack;
    @BindView(R.id.tvTimeControl)
    TextView tvTimeControl;
    @BindView(R.id.tvDuration)
    TextView tvDuration;
    private VideoView videoView;
    private ImageView imgPlay;
    private CustomTrimView trimView;
    /**
     * True after playVideo or resumeVideo starts the video, false after either pause method;
     * onClick uses it to toggle.
     */
    private boolean playing;
    /**
     * Set only by pausePlayback and cleared by playVideo, so it stays true only after the last
     * clip has played to its trim end.
     */
    private boolean paused;
    /**
     * Runs the clip-advance watcher; both pause methods clear all of its callbacks, which ends the
     * watcher loop.
     */
    private Handler handler;
    private DialogRenderVideo renderDialog;
    /**
     * Set by cancelRender and cleared by showRenderDialog; while it is true, VideoJoinHandler
     * drops progress and finish messages.
     */
    private boolean cancelled = false;
    private VideoJoiner videoJoiner;
    private VideoJoinHandler messageHandler;
    @BindView(R.id.linear_ad_video_join)
    LinearLayout layoutAdBanner;
    /**
     * Computed once when the class is initialised; it names this screen's banner to AdManager so
     * that onDestroy can release that banner.
     */
    private static final String adTag = System.currentTimeMillis() + "23232";
    private ImageView ivJoinBack;
    private ImageView ivSaveJoiner;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_join;
    }

    @Override
    protected void initViews() {
        handler = new Handler();
        videos = new ArrayList<Video>();
        // The intent extra replaces the new list; a missing or empty extra ends the activity
        // before any view is wired, and initData repeats the check so it does nothing in that
        // case.
        videos = getIntent().getParcelableArrayListExtra("videos");
        if (videos == null || videos.isEmpty()) {
            AudioFileManager.logError(TAG, "mVideos == NULL");
            finish();
            ToastUtils.show(R.string.message_pick_video_error);
            return;
        }
        containerVideo = findViewById(R.id.rlContainerVideo);
        trimView = findViewById(R.id.trimView);
        videoView = findViewById(R.id.videoView);

        // Width takes the screen width and height takes the screen height.
        containerVideo.getLayoutParams().width = DisplayUtils.getScreenWidth(this);
        containerVideo.getLayoutParams().height = DisplayUtils.getScreenHeight(this);
        recyclerView = findViewById(R.id.recycler);
        // Horizontal, non-reversed strip of clips; taps on a clip come back through onVideoClick.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new JoinVideoAdapter(this, videos);
        recyclerView.setAdapter(adapter);
        adapter.setListener(this);
        layoutJoinerSave = findViewById(R.id.ln_joiner_save);
        ivJoinBack = findViewById(R.id.iv_join_back);
        layoutJoinBack = findViewById(R.id.ln_join_back);
        imgPlay = findViewById(R.id.imgPlay);
        ivSaveJoiner = findViewById(R.id.iv_save_joiner);
        // Playback starts at once in initData, so the play icon starts hidden and is shown only by
        // the pause methods.
        imgPlay.setVisibility(View.INVISIBLE);
        containerVideo.setOnClickListener(this);
        trimView.setOnTrimListener(this);
        trimView.setOnSetTimeOfStickerListener(this);
        seekBarTrimmer.setOnSeekBarChangeListener(this);
        // Created empty here; initData fills it with one range per clip, and every index lookup
        // relies on that.
        trimRanges = new ArrayList<int[]>();
        scaleViewToWidth(ivJoinBack, 13, 23);
        scaleViewToWidth(ivSaveJoiner, 20, 20);
        bindClickListeners();
    }

    @Override
    protected void initData() {
        if (videos == null || videos.isEmpty()) {
            return;
        }
        // Every clip starts untrimmed: [start, end] in seconds
        for (int i = 0; i < videos.size(); i++) {
            // For example, a 65,400 ms clip gives {0, 65}; integer division drops the 400 ms, so
            // the end is rounded down to whole seconds.
            int[] item = new int[]{0, videos.get(i).getDuration() / 1000};
            trimRanges.add(item);
        }
        loadAdBanner();
        videoView.requestFocus();
        trimView.setDuration(videos.get(0).getDuration() / 1000);
        playVideo(0);
        showDuration(0);
        videoJoiner = new VideoJoiner();
        messageHandler = new VideoJoinHandler(this);
        // Each time a clip is prepared, the seek bar's range becomes the clip length in
        // milliseconds, which matches the getCurrentPosition values that progressRunnable writes,
        // and the progress loop restarts.
        videoView.setOnPreparedListener(mp -> {
            seekBarTrimmer.setMax(videoView.getDuration());
            startProgressUpdates();
        });
    }

    /**
     * Requests a banner into layoutAdBanner; load() shows the container at 50dp high with a
     * network-specific background, and destroy() hides it.
     */
    private void loadAdBanner() {
        AdManager.getInstance().loadBanner(this, layoutAdBanner, new AdHandler() {
            @Override
            public void destroy() {
                layoutAdBanner.setVisibility(View.GONE);
            }

            @Override
            public void load(AdNetwork adNetwork) {
                AdBackgroundHelper.setBannerBackground(layoutAdBanner, adNetwork);
                layoutAdBanner.setVisibility(View.VISIBLE);
                int height50 = (int) DeviceUtils.dpToPx(CardHeight.HEIGHT_50DP.getHeight(),
                        VideoJoinActivity.this);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutAdBanner.getLayoutParams();
                params.height = height50;
                layoutAdBanner.setLayoutParams(params);
            }

            @Override
            public void show() {

            }
        }, adTag);
    }

    /**
     * Resets the elapsed label to zero and fills the total label from the clip's full length in
     * whole seconds, not from its trimmed length.
     */
    private void showDuration(int position) {
        tvTimeControl.setText(TimeFormatter.formatMinutesSeconds(0));
        tvDuration.setText(TimeFormatter.formatMinutesSeconds(videos.get(position).getDuration() / 1000));
    }

    /**
     * Writes the position to the seek bar in ms and to the label in seconds, and reposts itself
     * every 100 ms only while the video plays; once paused, the loop ends until
     * startProgressUpdates runs again.
     */
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (seekBarTrimmer != null) {
                seekBarTrimmer.setProgress(videoView.getCurrentPosition());
                tvTimeControl.setText(TimeFormatter.formatMinutesSeconds(videoView.getCurrentPosition() / 1000));
            }
            if (videoView.isPlaying()) {
                seekBarTrimmer.postDelayed(this, 100);
            }
        }
    };

    private void startProgressUpdates() {
        seekBarTrimmer.post(progressRunnable);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            videoView.seekTo(progress);
            tvTimeControl.setText(TimeFormatter.formatMinutesSeconds(videoView.getCurrentPosition() / 1000));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Clearing cancelled lets a new render show progress even after an earlier cancel; the dialog
     * cannot be dismissed by back and reports its cancel button through onCancelRequested.
     */
    private void showRenderDialog() {
        cancelled = false;
        renderDialog = DialogRenderVideo.newInstance(new Bundle());
        renderDialog.setCancelable(false);
        renderDialog.setCancelListener(this);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(renderDialog, "dialogRenderVideo");
        ft.commit();
    }

    private void showToast(String text) {
        ToastUtils.show(text);
    }

    /**
     * Toasts the output path, then opens SaveActivity directly when there is no network; otherwise
     * the save screen opens only when AdManager calls the registered listener's show().
     */
    private void saveWithAd(String path, int totalTime) {
        showToast(path);

        if (DeviceUtils.isNetworkAvailable(this)) {
            if (AdManager.getInstance().isInterstitialFacebookLoaded()) {
                AlertDialog progressDialog = DialogUtils.showLoadingDialog(this);
                // Keeps a loading dialog up for 800 ms on WorkQueue before registering the
                // listener that leads to the save screen.
                WorkQueue.getInstance().postDelayed(() -> saveAfterAdDialog(progressDialog, path, totalTime), 800);
            } else {
                // With no Facebook interstitial loaded, setAdListener shows an AdMob one if it is
                // loaded and this listener's show() opens the save screen, at once without an ad.
                AdManager.getInstance().setAdListener(new AdHandler() {
                    @Override
                    public void load(AdNetwork adNetwork) {

                    }

                    @Override
                    public void show() {
                        openSaveActivity(path, totalTime);
                    }

                    @Override
                    public void destroy() {

                    }
                });
            }
        } else {
            openSaveActivity(path, totalTime);
        }
    }

    /**
     * Removes the loading dialog and registers the listener; show() opens the save screen, and
     * pause() disables clickable views through ClickGuard.
     */
    private void saveAfterAdDialog(AlertDialog progressDialog, String path, int totalTime) {
        DialogUtils.dismissDialog(this, progressDialog);
        AdManager.getInstance().setAdListener(new AdHandler() {
            @Override
            public void load(AdNetwork adNetwork) {

            }

            @Override
            public void show() {
                openSaveActivity(path, totalTime);
            }

            @Override
            public void pause() {
                ClickGuard.disableViews();
            }

            @Override
            public void destroy() {

            }
        });
    }

    private void openSaveActivity(String path, int duration) {
        trackEvent(AnalyticsEvent.VIDEO_JOINER_SAVED);
        AdTimer.getInstance().reset();
        AdTimer.getInstance().start();
        Intent saveIntent = new Intent(this, SaveActivity.class);
        Bundle data = new Bundle();
        // The name keeps its leading separator, so /dir/out.mp4 gives /out.mp4; duration arrives
        // in seconds and is stored in ms, so 42 becomes 42000.
        data.putParcelable("video", new Video(0, path, path.substring(path.lastIndexOf(File.separator)), duration * 1000));
        data.putString("type", "VIDEO");
        data.putBoolean("VIDEO_EDITOR", true);
        saveIntent.putExtras(data);
        startActivity(saveIntent);
        dismissRenderDialog();
    }

    private void bindClickListeners() {
        DeviceUtils.setOnCustomClick(layoutJoinerSave, this);
        DeviceUtils.setOnCustomClick(layoutJoinBack, this);
    }

    @Override
    public void OnCustomClick(View view, MotionEvent event) {
        // Back finishes the activity. Save pauses playback, shows the render dialog, creates the
        // temp folder and starts VideoJoiner with the current trim ranges; the joiner then reports
        // through messageHandler.
        switch (view.getId()) {
            case R.id.ln_join_back:
                finish();
                break;
            case R.id.ln_joiner_save:
                pauseVideo();
                showRenderDialog();
                DeviceUtils.createFolder(StoragePaths.mvmTempDir);
                videoJoiner.start(this, videos, trimRanges, messageHandler);
                break;
            default:
                break;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlContainerVideo: {
                // A set paused flag means the last clip has finished, so a tap restarts from clip
                // 0; otherwise the tap toggles between pause and resume.
                if (paused) {
                    onVideoClick(0);
                } else if (playing) {
                    pauseVideo();
                } else {
                    resumeVideo();
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onTrimChanged(int start, int end) {
        pauseVideo();
        // The handle that moved is found by comparing with the stored start: a changed start
        // previews the new start, otherwise the new end is previewed. For example, stored {0,30}
        // with callback (0,25) seeks to 25000 ms.
        int[] range = trimRanges.get(currentIndex);
        if (range[0] != start) {
            videoView.seekTo(start * 1000);
            seekBarTrimmer.setProgress(start * 1000);
            tvTimeControl.setText(TimeFormatter.formatMinutesSeconds(start));
        } else {
            videoView.seekTo(end * 1000);
            seekBarTrimmer.setProgress(end * 1000);
            tvTimeControl.setText(TimeFormatter.formatMinutesSeconds(end));
        }
        range[0] = start;
        range[1] = end;
        // The array was already changed in place, so set() stores the same object again.
        trimRanges.set(currentIndex, range);
    }

    @Override
    public void onVideoClick(int index) {
        currentIndex = index;
        trimView.setDuration(videos.get(index).getDuration() / 1000);
        int[] range = trimRanges.get(index);
        trimView.setTimes(range[0], range[1]);
        // Clears the old clip's watcher callbacks before playVideo posts a new watcher.
        pausePlayback();
        playVideo(index);
        showDuration(index);
    }

    /**
     * Starts at the clip's trim start in ms, so trim {5, 20} seeks to 5000, then posts the watcher
     * that checks for the trim end.
     */
    private void playVideo(int index) {
        videoView.setVideoPath(videos.get(index).getPath());
        videoView.seekTo(trimRanges.get(index)[0] * 1000);
        videoView.start();
        handler.post(showDefaultInterstitial());
        imgPlay.setVisibility(View.INVISIBLE);
        playing = true;
        paused = false;
        adapter.setSelectedPosition(index);
    }

    /**
     * Unlike pauseVideo, this also sets paused, which onClick reads as the finished state.
     */
    private void pausePlayback() {
        videoView.pause();
        handler.removeCallbacksAndMessages(null);
        imgPlay.setVisibility(View.VISIBLE);
        playing = false;
        paused = true;
    }

    private void pauseVideo() {
        videoView.pause();
        handler.removeCallbacksAndMessages(null);
        imgPlay.setVisibility(View.VISIBLE);
        playing = false;
    }

    /**
     * Continues from the current position without seeking, and reposts both the watcher and the
     * progress loop, because pausing ended them.
     */
    private void resumeVideo() {
        videoView.start();
        handler.post(showDefaultInterstitial());
        imgPlay.setVisibility(View.INVISIBLE);
        playing = true;
        startProgressUpdates();
    }

    // Moves on to the next clip once playback reaches the current clip's trim end
    public Runnable showDefaultInterstitial() {
        return new Runnable() {
            @Override
            public void run() {
                // Position in ms is compared with the trim end in seconds times 1000, so end 30
                // triggers at 30000 or later; the check runs every 250 ms, so playback can overrun
                // the end by about that much.
                if ((float) videoView.getCurrentPosition() >= trimRanges.get(currentIndex)[1] * 1000) {
                    if (currentIndex < videos.size() - 1) {
                        ++currentIndex;
                        trimView.setDuration(videos.get(currentIndex).getDuration() / 1000);
                        int[] range = trimRanges.get(currentIndex);
                        trimView.setTimes(range[0], range[1]);
                        pausePlayback();
                        playVideo(currentIndex);
                        adapter.setSelectedPosition(currentIndex);
                        showDuration(currentIndex);
                    } else {
                        // After the last clip, playback stays paused with paused set, and the next
                        // tap on the video restarts from clip 0.
                        pausePlayback();
                    }
                } else {
                    handler.postDelayed(this, 250);
                }
            }
        };
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        resumeVideo();
    }

    @Override
    public void onTimeChanged(float time) {
        // Converts seconds to ms with truncation, so 2.75 seeks to 2750.
        videoView.seekTo((int) (time * 1000));
    }

    @Override
    public void onCancelRequested() {
        dismissRenderDialog();
        videoJoiner.stop();
        cancelRender();
    }

    private void dismissRenderDialog() {
        if (renderDialog != null) {
            renderDialog.dismissSafely();
        }
    }


    /**
     * Releases RenderSession, drops queued joiner messages and resets the dialog progress to 0.
     */
    private void cancelRender() {
        cancelled = true;
        RenderSession.release(this);
        messageHandler.removeCallbacksAndMessages(null);
        if (renderDialog != null) {
            renderDialog.animateProgress(0);
        }
    }

    private void trackEvent(AnalyticsEvent event) {
        AdHelper.showAd(this, event);
    }

    @Override
    protected void onDestroy() {
        AdManager.getInstance().destroyAds(adTag);
        handler.removeCallbacksAndMessages(null);
        if (videoJoiner != null) {
            videoJoiner.stop();
        }
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * Holds the activity through a WeakReference, so queued joiner messages don't keep a finished
     * activity reachable.
     */
    private static class VideoJoinHandler extends Handler {
        private final WeakReference<VideoJoinActivity> activityRef;

        public VideoJoinHandler(VideoJoinActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        // arg1: 1 = progress update, 3 = join finished, 4 = render error
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A message arriving after the activity is collected is ignored; the local reference
            // keeps the activity alive for the branches below.
            VideoJoinActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // For progress, obj is the percent text and arg2 the progress value; for finish, obj
            // is the output path and arg2 the duration in seconds, passed on to saveWithAd.
            if (msg.arg1 == 1 && !activityRef.get().cancelled) {
                activityRef.get().renderDialog.setPercentText((String) msg.obj);
                activityRef.get().renderDialog.animateProgress(msg.arg2);
            }
            if (msg.arg1 == 3 && !activityRef.get().cancelled) {
                activityRef.get().dismissRenderDialog();
                int duration = msg.arg2;
                String path = (String) msg.obj;
                activityRef.get().saveWithAd(path, duration);
            }
            // Errors are shown even after a cancel, and they let the user cancel the dialog.
            if (msg.arg1 == 4) {
                activityRef.get().renderDialog.showStayRenderingError();
                activityRef.get().renderDialog.setRenderErrorVisible(true);
                activityRef.get().renderDialog.setCanCancel(true);
            }
        }
    }
}
