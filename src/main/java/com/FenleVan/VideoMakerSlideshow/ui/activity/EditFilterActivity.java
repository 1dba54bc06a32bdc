/*
 * Lets the user choose a filter for each photo of a slideshow while watching a preview of it. A
 * MediaPlayer plays the renderer's output file, and a Handler tick every 33 ms moves
 * CustomPreviewView forward one frame, at 30 frames per second. filterView reports the chosen
 * photo to onValueChanged and the chosen filter to onIndexSelected. onIndexSelected applies the
 * filter to the renderer at once and records the photo index. Save empties that record and
 * finishes with result 113. Back with recorded changes first reapplies, in the background, the
 * filters copied when the screen opened.
 */
package com.FenleVan.VideoMakerSlideshow.ui.activity;

import android.media.MediaPlayer;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import ads.AdBackgroundHelper;
import ads.AdManager;

import adconfig.AdTimer;

import bazooka.ads.ClickGuard;

import lansatix.CardHeight;
import lansatix.callback.AdHandler;
import lansatix.callback.AdNetwork;
import lansatix.callback.CustomClickListener;
import lansatix.util.DeviceUtils;
import lansatix.util.DialogUtils;
import lansatix.util.WorkQueue;

import butterknife.BindView;

import com.FenleVan.VideoMakerSlideshow.BaseActivity;
import com.FenleVan.VideoMakerSlideshow.callback.IndexListener;
import com.FenleVan.VideoMakerSlideshow.callback.ValueListener;
import com.FenleVan.VideoMakerSlideshow.render.BitmapCache.FilterType;
import com.FenleVan.VideoMakerSlideshow.render.FrameTimeUtils;
import com.FenleVan.VideoMakerSlideshow.render.SlideshowRenderer;
import com.FenleVan.VideoMakerSlideshow.model.LocalImage;
import com.FenleVan.VideoMakerSlideshow.ui.view.CustomFilterView;
import com.FenleVan.VideoMakerSlideshow.ui.view.CustomPreviewView;
import com.FenleVan.VideoMakerSlideshow.util.TimeFormatter;
import lansatix.util.Logger;
import com.videomaker.photos.music.videoeditor.slideshow.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class EditFilterActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, CustomClickListener, IndexListener, ValueListener {

    @BindView(R.id.linear_ad_filter)
    LinearLayout layoutAd;

    @BindView(R.id.ln_back_filter)
    LinearLayout lnBackFilter;

    @BindView(R.id.ln_filter_save)
    LinearLayout layoutDone;

    @BindView(R.id.customPreview)
    CustomPreviewView mCustomPreviewView;

    /**
     * Computed once, when the class loads, from the clock plus a suffix, so every instance in the
     * process shares it; it links the banner loaded in loadAd to destroyAds in onDestroy.
     */
    private static final String adKey = System.currentTimeMillis() + "01";
    private ImageView backButton;
    private ImageView saveButton;
    private ImageView playButton;
    private CustomFilterView filterView;
    private SlideshowRenderer videoMaker;
    private MediaPlayer mediaPlayer;
    private ArrayList<LocalImage> imageList;
    private Handler handler;
    private SeekBar seekBar;
    private TextView timeText;
    private TextView durationText;
    /**
     * playing and stopped together decide what a preview tap does: stopped restarts from frame 0;
     * otherwise playing switches between pause and resume.
     */
    private boolean playing;
    private boolean stopped;
    /**
     * Read from the renderer in startPlayback and 0 until then; the percentage divisions check for
     * that 0.
     */
    private int totalFrames;
    /**
     * Preview frame; dividing by 30 gives the whole seconds used for the time label and for player
     * seeks.
     */
    private int currentFrame;
    private String videoPath;
    /**
     * -1 marks an unset player range; initPlayer fills both values, and startPlayback turns a pair
     * that is still unset into 0 to total duration plus 2.
     */
    private int startSecond = -1;
    private int endSecond = -1;
    /**
     * Copy of the renderer's filter per photo, taken in initPlayer before any edit;
     * applyFiltersThen uses it to restore changed photos.
     */
    private List<FilterType> filters;
    /**
     * Photo index last reported by onValueChanged; each filter pick applies to this photo.
     */
    private int selectedPosition = 0;
    /**
     * Indices of photos whose filter was changed, in order and with duplicates kept; an empty list
     * lets back leave without restoring anything.
     */
    private List<Integer> changedPositions = new ArrayList<>();

    @Override
    protected void beforeSetContentView() {
        hideTitleBar(this);
        enterImmersiveMode(this);
    }

    @Override
    protected void initViews() {
        // initData relies on the views that bindViews assigns here.
        bindViews();
        loadAd();
    }

    @Override
    protected void initData() {
        bindListeners();
        initPlayer();
        stopVideoMaker();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_filter;
    }

    /**
     * Copies the renderer's current filter list into filters; with no renderer, filters stays
     * null.
     */
    private void showDefaultInterstitial() {
        if (videoMaker != null) {
            List<FilterType> filterTypeList = videoMaker.getFilterTypes();
            // A new list, so later changes to the list the renderer returned do not reach this
            // copy.
            filters = new ArrayList<>(filterTypeList);
        }
    }

    private void loadAd() {
        AdManager.getInstance().loadBanner(this, layoutAd, new AdHandler() {
            @Override
            public void show() {

            }

            @Override
            public void load(AdNetwork adNetwork) {
                AdBackgroundHelper.setBannerBackground(layoutAd, adNetwork);
                layoutAd.setVisibility(View.VISIBLE);
                // set height banner
                int pxHeight = (int) DeviceUtils.dpToPx(CardHeight.HEIGHT_50DP.getHeight(), EditFilterActivity.this);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layoutAd.getLayoutParams();
                layoutParams.height = pxHeight;
                layoutAd.setLayoutParams(layoutParams);
            }

            @Override
            public void destroy() {
                layoutAd.setVisibility(View.GONE);
            }
        }, adKey);
    }

    private void initPlayer() {
        videoMaker = SlideshowRenderer.getInstance();
        showDefaultInterstitial();
        mediaPlayer = new MediaPlayer();
        // The preview draws frames from the same renderer that setFilter updates.
        mCustomPreviewView.setVideoMaker(videoMaker);
        videoPath = videoMaker.getOutputPath();
        handler = new Handler();
        // Posted on its own Handler, so it runs 200 ms later, after this method returns, and
        // removeCallbacksAndMessages on handler does not cancel it.
        new Handler().postDelayed(() -> startPreview(), 200);
        imageList = getIntent().getParcelableArrayListExtra("BUNDLE_LIST_CHOSEN_PHOTO");
        // Without the photo list, filterView cannot be filled, so the screen closes; the delayed
        // start above is still pending.
        if (imageList == null) {
            Logger.log("EditFilterActivity", "mImageList == NULL");
            finish();
            return;
        }
        filterView.setNumberPhoto(imageList.size());
        filterView.setLocalImages(imageList);
        // Integer division drops partial seconds: 455 frames show as 15 seconds.
        durationText.setText(TimeFormatter.formatMinutesSeconds(videoMaker.getTotalFrames() / 30));
        int[] videoRange;
        // The first two entries of getOutputSize become the player's start and end second.
        videoRange = videoMaker.getOutputSize();
        startSecond = videoRange[0];
        endSecond = videoRange[1];
    }

    private void startPreview() {
        startPlayback();
    }

    private void bindListeners() {
        filterView.setOnClickItemFilter(this);
        filterView.setOnClickItemImage(this);
        seekBar.setOnSeekBarChangeListener(this);
        mCustomPreviewView.setOnClickListener(this);
    }

    private void bindViews() {
        backButton = findViewById(R.id.imgBack_filter);
        saveButton = findViewById(R.id.iv_save_filter);
        playButton = findViewById(R.id.imgControl);
        filterView = findViewById(R.id.llContainerFilter);
        seekBar = findViewById(R.id.seekBar);
        timeText = findViewById(R.id.tvTimeControl);
        durationText = findViewById(R.id.tvDuration);

        scaleViewToWidth(saveButton, 20, 20);
        scaleViewToWidth(backButton, 13, 23);
        setClickListeners();
    }

    /**
     * Builds the tick that drives preview playback; while playing and below totalFrames, it posts
     * itself again every 33 ms.
     */
    private Runnable createPlaybackRunnable(Handler handler) {
        return new Runnable() {
            public void run() {
                // At the end, or when not playing, it stops rescheduling. Off the UI thread it
                // clears the preload cache and passes currentFrame to setDuration, then restarts
                // playback from frame 0.
                if (currentFrame >= totalFrames || !playing) {
                    showProgress();
                    WorkQueue.getInstance().execute(new WorkQueue.Callback() {
                        @Override
                        public void doInBackground() {
                            stopVideoMaker();
                            videoMaker.setDuration(currentFrame, false, true);
                        }

                        @Override
                        public void onPostExecute() {
                            hideProgress();
                            restartPlayback();
                        }

                        @Override
                        public void onCancelled() {

                        }
                    });
                } else {
                    handler.postDelayed(this, 33);
                }

                // This UI update still runs on the final tick. setProgress also triggers
                // onProgressChanged, which keeps the player looping. Example: frame 150 of 600
                // gives progress 25 and a label of 5 seconds.
                if (totalFrames != 0) {
                    seekBar.setProgress(currentFrame * 100 / totalFrames);
                }
                timeText.setText(TimeFormatter.formatMinutesSeconds(currentFrame / 30));
                mCustomPreviewView.setFrame(currentFrame);
                currentFrame++;
            }
        };
    }

    private void schedulePlayback() {
        // Posts one new tick without removing any that are already pending; pausePlayback and
        // stopPlayback are what clear them.
        handler.postDelayed(createPlaybackRunnable(handler), 33);
    }

    private void pausePlayback() {
        playing = false;
        // Removes every pending runnable on handler, which includes the playback tick; the 200 ms
        // start uses another Handler and is unaffected.
        handler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
        playButton.setVisibility(View.VISIBLE);
    }

    private void startPlayback() {
        // The player is released at destroy; a start posted before that finds it gone.
        if (mediaPlayer == null) return;
        // reset returns the player to idle from any state, so a stopped or playing player can take
        // a new data source.
        mediaPlayer.reset();
        try {
            //check video length
            if (startSecond == -1 && endSecond == -1) {
                startSecond = 0;
                endSecond = (int) videoMaker.getTotalDuration() + 2;
            } else if (((endSecond - startSecond) * 30) > videoMaker.getTotalFrames()) {
                // A range longer than the rendered frames is cut short: start 0, end 40 and
                // totalFrames 600 give 1200 > 600, so end becomes 600/30 + 0 + 2 = 22.
                endSecond = videoMaker.getTotalFrames() / 30 + startSecond + 2;
            }

            mediaPlayer.setVolume(SlideshowRenderer.defaultScale, SlideshowRenderer.defaultScale);
            mediaPlayer.setDataSource(videoPath);
            mediaPlayer.prepare();
            // The player position is in milliseconds, while the preview restarts at frame 0.
            mediaPlayer.seekTo(startSecond * 1000);
            playing = true;
            stopped = false;
            currentFrame = 0;
            // Read again on every start; the tick and the seek bar treat it as the last frame.
            totalFrames = videoMaker.getTotalFrames();
            playing = true;
            mediaPlayer.start();
            schedulePlayback();
            playButton.setVisibility(View.INVISIBLE);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Continues from the current frame and player position; unlike startPlayback, it neither
     * resets nor re-prepares the player.
     */
    private void resumePlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
        playing = true;
        stopped = false;
        schedulePlayback();
        playButton.setVisibility(View.INVISIBLE);
    }

    private void stopPlayback() {
        // Rewinds the preview to frame 0 and stops the player, which then needs the reset and
        // prepare in startPlayback before it can play again.
        int currentPos = 0;
        currentFrame = currentPos;
        mediaPlayer.stop();
        handler.removeCallbacksAndMessages(null);
        playing = false;
        stopped = true;

        playButton.setVisibility(View.VISIBLE);
        // While stopped, the label shows the full duration rather than the position.
        timeText.setText(TimeFormatter.formatMinutesSeconds(videoMaker.getTotalFrames() / 30));
    }

    private void restartPlayback() {
        // Order matters: stopPlayback cancels the old tick and zeroes the frame before
        // startPlayback posts a new tick.
        stopPlayback();
        startPlayback();
    }

    private void setClickListeners() {
        DeviceUtils.setOnCustomClick(lnBackFilter, this);
        DeviceUtils.setOnCustomClick(layoutDone, this);

    }

    @Override
    public void onClick(View v) {
        // Sends plain clicks, such as the preview tap, to the same handler as the custom-click
        // views, with no MotionEvent.
        OnCustomClick(v, null);
    }

    /**
     * Lets the anonymous listener in onBackPressed reach the default back handling; calling
     * onBackPressed there would run the override again, because changedPositions is still
     * non-empty at that point.
     */
    private void callSuperBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // A null list also takes the restoring branch, where applyFiltersThen skips its loop.
        if (changedPositions != null && changedPositions.isEmpty()) {
            callSuperBackPressed();
        } else {
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callSuperBackPressed();
                }
            };
            applyFiltersThen(listener);
        }
    }

    /**
     * When a Facebook interstitial is loaded, a loading dialog shows for 800 ms before the handler
     * is registered; otherwise the handler is registered at once. Saving continues from the
     * handler's show callback.
     */
    private void showAdThen(AdHandler adHandler) {
        if (AdManager.getInstance().isInterstitialFacebookLoaded()) {
            AlertDialog dialog = DialogUtils.showLoading(this);
            WorkQueue.getInstance().postDelayed(() -> showAdWithDialog(dialog, adHandler), 800);
        } else {
            AdManager.getInstance().setAdListener(adHandler);
        }
    }

    private void showAdWithDialog(AlertDialog dialog, AdHandler adHandler) {
        DialogUtils.dismiss(this, dialog);
        AdManager.getInstance().setAdListener(adHandler);
    }

    private void handleSave() {
        // Saving waits for an ad only when the network is available, AdTimer is not running and
        // AdTimer has expired; every other combination saves at once.
        if (DeviceUtils.isNetworkAvailable(this)) {
            if (!AdTimer.getInstance().isRunning()) {
                if (AdTimer.getInstance().isExpired()) {
                    showAdThen(new AdHandler() {
                        @Override
                        public void show() {
                            saveAndFinish();
                        }

                        @Override
                        public void load(AdNetwork adNetwork) {

                        }

                        @Override
                        public void pause() {
                            ClickGuard.disableViews();
                        }

                        @Override
                        public void destroy() {

                        }
                    });
                } else {
                    saveAndFinish();
                }
            } else {
                saveAndFinish();
            }
        } else {
            saveAndFinish();
        }
    }

    private void saveAndFinish() {
        // Starts AdTimer, which handleSave checks on the next save, then finishes with result code
        // 113.
        AdTimer.getInstance().start();
        setResult(113);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Releases the banner registered under adKey, then the renderer's caches, then the player.
        AdManager.getInstance().destroyAds(adKey);
        if (videoMaker != null) {
            videoMaker.clearCaches(false, false, true, true);
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Shows a loading dialog, then in the background sets each recorded photo back to its filter
     * in filters, or to the first FilterType when the index is past that list. Duplicate indices
     * are simply set again. The dialog is hidden and listener is called with a null view on the UI
     * thread, from doInBackground rather than onPostExecute.
     */
    private void applyFiltersThen(View.OnClickListener listener) {
        DialogUtils.getInstance().showLoading(this);
        WorkQueue.getInstance().execute(new WorkQueue.Callback() {
            @Override
            public void doInBackground() {
                if (changedPositions != null) {
                    int size = changedPositions.size();
                    for (int i = 0; i < size; i++) {
                        int pos = changedPositions.get(i);
                        // With filters of size 5, a recorded index 7 gets FilterType.values()[0].
                        FilterType filterType = pos < filters.size() ?
                                filters.get(pos) :
                                FilterType.values()[0];
                        videoMaker.setFilter(pos, filterType);
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.getInstance().hideLoading(EditFilterActivity.this);
                        listener.onClick(null);
                    }
                });
            }

            @Override
            public void onPostExecute() {

            }

            @Override
            public void onCancelled() {

            }
        });
    }

    /**
     * onPause has already paused by now; stopping also rewinds to frame 0, so a preview tap is
     * needed to restart after returning.
     */
    @Override
    protected void onStop() {
        super.onStop();
        stopPlayback();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pausePlayback();
    }

    @Override
    public void onValueChanged(int pos) {
        // Jumps the preview to the middle of the chosen photo. With a photo starting at frame 300
        // and secondsPerImage 4, this is 300 + 4*30/2 = 360, and the player seeks to 360/30*1000 =
        // 12000 ms.
        selectedPosition = pos;
        stopVideoMaker();
        currentFrame = (int) (FrameTimeUtils.getFrameBounds(pos)[0] + SlideshowRenderer.secondsPerImage * 30 / 2);
        mCustomPreviewView.setFrame(currentFrame);
        mediaPlayer.seekTo(currentFrame / 30 * 1000);

        if (totalFrames != 0) {
            seekBar.setProgress(currentFrame * 100 / totalFrames);
        }
        timeText.setText(TimeFormatter.formatMinutesSeconds(currentFrame / 30));
        // Highlights the filter the renderer currently holds for this photo.
        filterView.selectIndex(videoMaker.getFilterIndex(pos));
    }

    private void recordPosition(int pos) {
        if (changedPositions == null) {
            changedPositions = new ArrayList<>();
        }
        changedPositions.add(pos);
    }

    private void clearChangedPositions() {
        if (changedPositions != null) {
            changedPositions.clear();
        }
    }

    @Override
    public void onIndexSelected(int pos) {
        recordPosition(selectedPosition);
        stopVideoMaker();
        videoMaker.setFilter(selectedPosition, FilterType.values()[pos]);
        currentFrame = (int) (FrameTimeUtils.getFrameBounds(selectedPosition)[0] + SlideshowRenderer.secondsPerImage * 30 / 2);
        mCustomPreviewView.setFrame(currentFrame);
        mediaPlayer.seekTo(currentFrame / 30 * 1000);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.seekBar:
                // Progress is a percentage: 25 of totalFrames 600 gives frame 150; with
                // totalFrames 0 the frame is 0.
                currentFrame = progress * totalFrames / 100;
                // Past endSecond the player wraps back to startSecond; if playback should be
                // running but the player has stopped, it seeks to the mapped position and starts.
                if (mediaPlayer.getCurrentPosition() >= endSecond * 1000) {
                    mediaPlayer.seekTo(startSecond * 1000);
                } else if (playing && !mediaPlayer.isPlaying()) {
                    // Maps a frame to player time: the frame's time in ms, wrapped by the range
                    // length, plus the start offset. Frame 150 with range 0 to 22 gives 5000 %
                    // 22000 + 0 = 5000 ms. A zero-length range gives NaN, which the int cast turns
                    // into 0 ms.
                    mediaPlayer.seekTo((int) ((currentFrame * 1f / 30f * 1000) % ((endSecond - startSecond) * 1000) + startSecond * 1000));
                    mediaPlayer.start();
                }
                // Only drags update the label and seek here; the tick sets its own label.
                if (fromUser) {
                    stopVideoMaker();
                    timeText.setText(TimeFormatter.formatMinutesSeconds(currentFrame / 30));
                    mediaPlayer.seekTo((int) ((currentFrame * 1f / 30f * 1000) % ((endSecond - startSecond) * 1000) + startSecond * 1000));
                    if (playing) {
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Clears only the renderer's preload cache; this class calls it before each jump to another
     * frame.
     */
    private void stopVideoMaker() {
        if (videoMaker != null) {
            videoMaker.clearPreloadCache();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Pauses for the drag, so the tick does not move currentFrame while the user is dragging;
        // onStopTrackingTouch resumes from the dragged frame.
        stopVideoMaker();
        pausePlayback();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        stopVideoMaker();
        resumePlayback();
    }

    @Override
    public void OnCustomClick(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.ln_back_filter:
                onBackPressed();
                break;
            case R.id.ln_filter_save:
                // Emptied so that a later back press does not restore the filters chosen here.
                clearChangedPositions();
                handleSave();
                break;
            case R.id.customPreview:
                // A stopped player is re-prepared from frame 0; otherwise the tap switches between
                // pause and resume.
                if (stopped)
                    restartPlayback();
                else if (playing) {
                    playing = false;
                    pausePlayback();
                } else {
                    playing = true;
                    resumePlayback();
                }
                break;
        }
    }
}
