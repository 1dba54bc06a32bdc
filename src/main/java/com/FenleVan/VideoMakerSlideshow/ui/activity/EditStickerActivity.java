/*
 * Activity for placing sticker decors over a rendered slideshow preview, timing each one on a trim
 * timeline, choosing an entry animation and previewing playback with music. Decors live in two
 * lists: the draw view's list, which the user edits, and the shared SlideshowRenderer's list,
 * which drives the preview; syncDecors and restoreBackupDecors copy between them, and a backup
 * cloned at start is put back on back navigation. Playback pairs a MediaPlayer with a handler
 * ticker that steps currentFrame at 30 per second and seeks audio within the rangeStart..rangeEnd
 * window in seconds. While an animation preview runs, the animating flag makes back, play, save,
 * seek and sticker clicks return early.
 */
package com.FenleVan.VideoMakerSlideshow.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ads.AdBackgroundHelper;
import ads.AdManager;
import ads.RewardedVideoManager;
import adconfig.AdTimer;

import bazooka.ads.ClickGuard;

import butterknife.BindView;

import lansatix.CardHeight;
import lansatix.callback.AdHandler;
import lansatix.callback.AdNetwork;
import lansatix.callback.CustomClickListener;
import lansatix.util.DeviceUtils;
import lansatix.util.DialogUtils;
import lansatix.util.Logger;
import lansatix.util.ToastUtils;
import lansatix.util.WorkQueue;

import com.FenleVan.VideoMakerSlideshow.BaseActivity;
import com.FenleVan.VideoMakerSlideshow.callback.PlaybackListener;
import com.FenleVan.VideoMakerSlideshow.callback.sticker.StickerSelectListener;
import com.FenleVan.VideoMakerSlideshow.enums.BackgroundType;
import com.FenleVan.VideoMakerSlideshow.render.BitmapCache.AnimationType;
import com.FenleVan.VideoMakerSlideshow.render.SlideshowRenderer;
import com.FenleVan.VideoMakerSlideshow.model.Decor;
import com.FenleVan.VideoMakerSlideshow.model.LabeledToggle;
import com.FenleVan.VideoMakerSlideshow.model.LocalImage;
import com.FenleVan.VideoMakerSlideshow.ui.adapter.AnimationStickerAdapter;
import com.FenleVan.VideoMakerSlideshow.ui.adapter.StickerChooseAdapter;
import com.FenleVan.VideoMakerSlideshow.ui.view.ChooserSticker;
import com.FenleVan.VideoMakerSlideshow.ui.view.CustomDrawView;
import com.FenleVan.VideoMakerSlideshow.ui.view.CustomPreviewView;
import com.FenleVan.VideoMakerSlideshow.ui.view.CustomTimeLineTrimView;
import com.FenleVan.VideoMakerSlideshow.ui.view.CustomTrimmerSticker;
import com.FenleVan.VideoMakerSlideshow.util.TimeFormatter;
import com.videomaker.photos.music.videoeditor.slideshow.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Implements the listener interfaces itself so every custom view and adapter can be wired with
 * this, and all callbacks read and change the shared fields below.
 */
public class EditStickerActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, CustomClickListener,
        PlaybackListener,
        AnimationStickerAdapter.OnStickerSelectedListener,
        StickerChooseAdapter.StickerSelectListener, StickerSelectListener, ChooserSticker.DoneListener,
        CustomDrawView.DrawHandlerListener, CustomDrawView.OnChangeItemStickerListener, CustomPreviewView.OnTouchInDecorListener,
        CustomTimeLineTrimView.TrimListener, CustomTimeLineTrimView.SetTimeListener {

    private LinearLayout editorContainer, nextAddStickerLayout, addStickerLayout;
    private LinearLayoutManager chosenLayoutManager, animLayoutManager;
    /**
     * Backing list of the effect adapter, filled by loadAnimationItems.
     */
    private List<LabeledToggle> animationItems;
    private StickerChooseAdapter stickerChooseAdapter;
    private AnimationStickerAdapter animationAdapter;
    private TextView timeControlText, durationText;
    private SeekBar seekBar;
    private CustomDrawView drawView;
    private RecyclerView chosenStickerRecycler;
    private LinearLayout durationPreviewLayout;
    /**
     * Clones of the renderer's decors taken in initData; back navigation restores them, so leaving
     * without saving discards the edits.
     */
    private List<Decor> backupDecors;
    /**
     * After any OnCustomClick case has run, this refers to the draw view's own list through a cast
     * rather than a copy, so changes made through it reach the draw view.
     */
    private ArrayList<Decor> selectedDecors = new ArrayList<>();
    /**
     * Position of the focused sticker in the draw view's decor list, or -1 for none;
     * hasValidSelection checks it before use.
     */
    private int selectedIndex = -1;
    private MediaPlayer player;
    /**
     * Separate from uiHandler, so pausing or stopping playback clears only frame ticks and leaves
     * an animation preview running, and the reverse.
     */
    private Handler playbackHandler;
    private RelativeLayout chooseStickerLayout;
    private ImageView backButton, saveButton, playButton, controlButton, addStickerButton;
    private CustomPreviewView previewView;
    private CustomTimeLineTrimView timeLineTrimView;
    private ArrayList<LocalImage> localImages, shuffledImages;
    private CustomTrimmerSticker trimmerSticker;

    @BindView(R.id.ll_effect_sticker)
    LinearLayout llEffectSticker;
    @BindView(R.id.ll_container_duration_sticker)
    LinearLayout llContainerDurationSticker;
    @BindView(R.id.ln_play_video_sticker)
    LinearLayout lnPlayVideoSticker;
    @BindView(R.id.ln_sticker_save)
    LinearLayout lnStickerSave;
    @BindView(R.id.ln_sticker_back)
    LinearLayout lnStickerBack;
    @BindView(R.id.linear_ad_edit_sticker)
    LinearLayout layoutAd;
    @BindView(R.id.recycler_effect_sticker)
    RecyclerView recyclerEffectSticker;
    @BindView(R.id.chooser_sticker)
    ChooserSticker chooserSticker;

    private Handler uiHandler;
    /**
     * Volume used by resumePlayback; startVideoPlayback uses the renderer's default scale instead.
     */
    private float musicVolume = 0.9f;
    private int animationType;
    /**
     * Playback window in seconds. Both are -1 until initRenderer reads them, and
     * startVideoPlayback fills or clamps them.
     */
    private int rangeStart = -1;
    private int rangeEnd = -1;
    /**
     * Decor whose animation is being previewed.
     */
    private Decor animDecor;
    /**
     * Counter for the animation preview, separate from currentFrame.
     */
    private int animationFrame;
    /**
     * True while an animation preview runs; back, play, save, seek and sticker clicks return early
     * while it is set.
     */
    private boolean animating;
    /**
     * Rendered output file that the player plays.
     */
    private String videoPath;
    private SlideshowRenderer renderer;
    /**
     * Set from the renderer on each start. Throughout this class 30 frames count as one second.
     */
    private int totalFrames;
    private int currentFrame;
    /**
     * playing and stopped differ. A pause leaves stopped false, so the play button resumes. A stop
     * sets stopped true, so the play button restarts from frame 0.
     */
    private boolean playing;
    private boolean stopped;
    private boolean chooserOpen = false;
    /**
     * Set when a sticker change is reported; back and save send the broadcast only when it is set.
     */
    private boolean themeChanged = false;
    /**
     * Holds the picked bitmap between onStickerAdded and the posted addStickerBitmap.
     */
    private Bitmap stickerBitmap;
    /**
     * Static, so it is built once per process from the clock at class load and shared by every
     * instance; it keys both the banner load and destroyAds in onDestroy.
     */
    private static final String adKey = System.currentTimeMillis() + "01";

    @Override
    protected void beforeSetContentView() {
        hideTitleBar(this);
        enterImmersiveMode(this);
    }

    @Override
    protected void initViews() {
        loadBanner();

        findViews();
        scaleViewToWidth(backButton, 13, 23);
        scaleViewToWidth(saveButton, 20, 20);
        scaleViewToWidth(playButton, 30, 35);
        scaleViewToWidth(addStickerButton, 70, 70);
    }

    /**
     * Configures the shared rewarded-ad manager with AdMob preferred and returns it. In test mode
     * it uses fixed IDs with mock enabled; otherwise it passes the native-ad keys of both networks
     * from AdManager's parameters with mock disabled.
     */
    private RewardedVideoManager getRewardedAd() {
        RewardedVideoManager.getInstance().preferAdmob();
        RewardedVideoManager ret;
        if (AdManager.getInstance().isTestMode()) {
            ret = RewardedVideoManager.getInstance().init(this, "ca-app-pub-3940256099942544/5224354917", "YOUR_PLACEMENT_ID", true);
        } else {
            String value = AdManager.getInstance().getKeyAdParameter().getAdmobKeys().getNativeKey();
            String value2 = AdManager.getInstance().getKeyAdParameter().getFacebookKeys().getNativeKey();
            Logger.log("EditStickerActivity1", "REAL ADS: " + value2);
            boolean isEnableMock = false;
            ret = RewardedVideoManager.getInstance().init(this, value, value2, isEnableMock);
        }
        return ret;
    }

    @Override
    protected void initData() {
        // Order matters. The listeners need the views found in initViews, the renderer must exist
        // before its decors are read, and the effect adapter must be created before
        // loadAnimationItems fills its list.
        bindListeners();
        setupClickListeners();
        initRenderer();
        clearPreloadCache();
        setupChosenStickers();
        setupAnimationList();
        loadAnimationItems();

        // Converts frames to whole seconds, for example 450 frames give 15.
        int duration = totalFrames / 30;
        timeLineTrimView.setDuration(duration);

        // Initialize drawing system
        List<Decor> decors = renderer.getDecors();
        // The backup is taken before any edit, so back can return to exactly this state.
        saveBackupDecors(decors);
        drawView.reset();
        drawView.addDecors(decors);
        drawView.setOnChangeItemStickerListener(this);
        drawView.setOnHandlerItemListener(this);

        Intent intent = getIntent();
        localImages = intent.getParcelableArrayListExtra("BUNDLE_LIST_CHOSEN_PHOTO");
        shuffledImages = new ArrayList<>();
        Random random = new Random();
        // Only lists longer than eight are cut down. Shorter lists go to the trimmer as they are,
        // and a missing extra becomes an empty list.
        if (localImages != null && localImages.size() > 8) {
            // Keep the first two and last two photos, fill the middle with four random ones
            shuffledImages.add(localImages.get(0));
            shuffledImages.add(localImages.get(1));
            shuffledImages.add(localImages.get(localImages.size() - 2));
            shuffledImages.add(localImages.get(localImages.size() - 1));
            // Each pick is inserted at position i, between the leading two and trailing two, which
            // gives eight photos. nextInt(size - 4) + 2 spans indices 2 to size - 3; for ten
            // photos that is 2..7, so the last two are never drawn, and picks may repeat.
            for (int i = 2; i < 6; i++) {
                int index = random.nextInt(localImages.size() - 2 - 2) + 2;
                shuffledImages.add(i, localImages.get(index));
            }
            trimmerSticker.setLocalImages(shuffledImages);
        } else {
            if (localImages == null) localImages = new ArrayList<>();
            trimmerSticker.setLocalImages(localImages);
        }
        uiHandler = new Handler();

        // When stickers already exist, the chosen-sticker list replaces the add button and the
        // first sticker is focused.
        if (!decors.isEmpty()) {
            selectedIndex = 0;
            chooseStickerLayout.setVisibility(View.VISIBLE);
            addStickerLayout.setVisibility(View.GONE);
            selectFirstDecor();
        }

        RewardedVideoManager ret = getRewardedAd();
        ret.load();
    }

    /**
     * Shows or hides the trim timeline; INVISIBLE keeps its space in the layout. Hiding also
     * clears the effect selection, so no effect stays marked without a focused sticker.
     */
    private void setStickerListVisible(boolean show) {
        timeLineTrimView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        if (!show) {
            animationAdapter.clearSelection();
        }
    }

    private void setupAnimationList() {
        animationItems = new ArrayList<>();
        animationAdapter = new AnimationStickerAdapter(this, animationItems);
        animLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerEffectSticker.setLayoutManager(animLayoutManager);
        recyclerEffectSticker.setAdapter(animationAdapter);
        animationAdapter.setListener(this);
    }

    /**
     * Clears every decor's selected flag and redraws the chosen-sticker list to match.
     */
    private void deselectAllDecors() {
        for (Decor decor : drawView.getDecor()) {
            decor.setSelected(false);
        }
        stickerChooseAdapter.notifyDataSetChanged();
    }

    /**
     * The null check covers calls made before initRenderer has run.
     */
    private void clearPreloadCache() {
        if (renderer != null) {
            renderer.clearPreloadCache();
        }
    }

    private void loadBanner() {
        // destroy hides the banner strip. load shows it over the network's background and sets its
        // height to the CardHeight value converted from dp to pixels. show needs nothing.
        AdHandler handler = new AdHandler() {
            @Override
            public void destroy() {
                layoutAd.setVisibility(View.GONE);
            }

            @Override
            public void load(AdNetwork adNetwork) {
                AdBackgroundHelper.setBannerBackground(layoutAd, adNetwork);
                layoutAd.setVisibility(View.VISIBLE);
                int height = (int) DeviceUtils.dpToPx(CardHeight.HEIGHT_50DP.getHeight(), EditStickerActivity.this);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layoutAd.getLayoutParams();
                layoutParams.height = height;
                layoutAd.setLayoutParams(layoutParams);
            }

            @Override
            public void show() {

            }
        };
        // Keyed by adKey so that onDestroy can tear down this banner.
        AdManager.getInstance().loadBanner(this, layoutAd, handler, adKey);
    }

    private void initRenderer() {
        renderer = SlideshowRenderer.getInstance();
        player = new MediaPlayer();

        // The preview draws frames from the shared renderer, and the draw view is linked to the
        // preview.
        previewView.setVideoMaker(renderer);
        previewView.setChangerSticker(true);
        drawView.setCustomPreviewView(previewView);

        videoPath = renderer.getOutputPath();
        playbackHandler = new Handler();
        // After 200 ms, playback is started and stopped once. This loads totalFrames and sets
        // stopped to true, so the first tap on play takes the restart branch.
        new Handler().postDelayed(this::initPlaybackState, 200);

        // For example, 300 frames are shown as 10 seconds.
        int secondsTotal = renderer.getTotalFrames() / 30;
        durationText.setText(TimeFormatter.formatMinutesSeconds(secondsTotal));
        // The two values become rangeStart and rangeEnd, the playback window in seconds.
        int[] timeValue = renderer.getOutputSize();
        rangeStart = timeValue[0];
        rangeEnd = timeValue[1];
    }

    private void initPlaybackState() {
        startVideoPlayback();
        stopVideoPlayback();
    }

    private void setupChosenStickers() {
        // The adapter is given the list returned by drawView.getDecor(), and notify calls refresh
        // it after adds and removals.
        stickerChooseAdapter = new StickerChooseAdapter(this, drawView.getDecor(), this);
        chosenStickerRecycler.setLayoutManager(chosenLayoutManager);
        chosenStickerRecycler.setAdapter(stickerChooseAdapter);
    }

    private void bindListeners() {
        previewView.setOnTouchInDecorListener(this);
        timeLineTrimView.setOnSetTimeOfStickerListener(this);
        timeLineTrimView.setOnTrimListener(this);
        drawView.setOnHandlerItemListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        chooserSticker.setDoneChooseSticker(this);
        lnPlayVideoSticker.setOnClickListener(this);
    }

    private void setupClickListeners() {
        // These go through DeviceUtils' custom click wiring into OnCustomClick. The play layout
        // uses a plain click listener, which onClick routes to the same method.
        DeviceUtils.setOnCustomClick(lnStickerBack, this);
        DeviceUtils.setOnCustomClick(lnStickerSave, this);
        DeviceUtils.setOnCustomClick(nextAddStickerLayout, this);
        DeviceUtils.setOnCustomClick(addStickerLayout, this);
    }

    private void findViews() {
        backButton = findViewById(R.id.imgBack_sticker);
        saveButton = findViewById(R.id.iv_save_sticker);
        playButton = findViewById(R.id.iv_play);
        controlButton = findViewById(R.id.imgControl);
        addStickerButton = findViewById(R.id.iv_add_sticker);
        previewView = findViewById(R.id.customPreview);
        drawView = findViewById(R.id.drawView);
        timeLineTrimView = findViewById(R.id.trimView);
        addStickerLayout = findViewById(R.id.ll_add_sticker);
        chooseStickerLayout = findViewById(R.id.rl_choose_sticker);
        nextAddStickerLayout = findViewById(R.id.ll_next_add_sticker);
        timeControlText = findViewById(R.id.tv_time_control_sticker);
        durationText = findViewById(R.id.tv_duration_sticker);
        seekBar = findViewById(R.id.seek_bar_sticker);
        durationPreviewLayout = findViewById(R.id.ll_duration_preview_sticker);
        controlButton.setVisibility(View.GONE);
        editorContainer = findViewById(R.id.ll_container_editor);

        chosenStickerRecycler = findViewById(R.id.recycler_chosen_sticker);
        chosenStickerRecycler.setLayoutManager(chosenLayoutManager);
        chosenLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false);

        trimmerSticker = findViewById(R.id.llContainerFilter);
        // Replaced in initData by the photo list from the intent.
        localImages = new ArrayList<>();
    }

    /**
     * Builds one self-reposting frame tick. While playing and frames remain, it reposts itself;
     * otherwise it shows progress, calls renderer.setDuration with currentFrame off the main
     * thread, and restarts playback when that finishes. Either way it updates the seek bar, draws
     * currentFrame and advances it.
     */
    private Runnable createPlaybackTicker(Handler handler) {
        return new Runnable() {
            @Override
            public void run() {
                // Reaching the end and being paused both land here. pausePlayback removes queued
                // ticks, so a pause made through it ends the loop before a tick can reach this
                // check.
                if (currentFrame >= totalFrames || !playing) {
                    showProgress();
                    WorkQueue.getInstance().execute(new WorkQueue.Callback() {
                        @Override
                        public void doInBackground() {
                            clearPreloadCache();
                            renderer.setDuration(currentFrame, false, true);
                        }

                        @Override
                        public void onPostExecute() {
                            hideProgress();
                            // Once the rebuild is done, playback is restarted from frame 0.
                            restartPlayback();
                        }

                        @Override
                        public void onCancelled() {

                        }
                    });
                } else {
                    // 1000 / 30 is 33 ms in integer math, about 30 ticks per second.
                    handler.postDelayed(this, 1000 / 30);
                }
                updateProgress();
                previewView.setFrame(currentFrame);
                // Advancing after drawing means the next tick draws the following frame.
                currentFrame++;
            }
        };
    }

    private void updateFrameFromDecor(Decor decor) {
        // Start time is in seconds, so 2.5 s gives frame 75.
        currentFrame = (int) (decor.getStartTime() * 30);
        updateProgress();
    }

    private void updateProgress() {
        // Guards against dividing by zero before the first start sets totalFrames. For example,
        // frame 150 of 300 puts the bar at 50 and the clock at 5 seconds.
        if (totalFrames != 0) {
            seekBar.setProgress(currentFrame * 100 / totalFrames);
        }
        timeControlText.setText(TimeFormatter.formatMinutesSeconds(currentFrame / 30));
    }

    private void schedulePlaybackTick() {
        playbackHandler.postDelayed(createPlaybackTicker(playbackHandler), 1000 / 30);
    }

    private void pausePlayback() {
        playing = false;
        // Removing every queued message on the playback handler stops the ticker. currentFrame is
        // kept, so resuming continues from the same frame.
        playbackHandler.removeCallbacksAndMessages(null);
        if (player != null) player.pause();
        playButton.setImageResource(R.drawable.icon_play);
    }

    /**
     * Resets and synchronously prepares the player from the rendered file, seeks to rangeStart,
     * and starts both the player and the frame ticker from frame 0.
     */
    private void startVideoPlayback() {
        // The player is released at destroy; a start or stop posted before that finds it gone.
        if (player == null) return;
        player.reset();
        try {
            // An unset window becomes the whole video plus two seconds. A window longer than the
            // video is clamped: a window of 0..20 s against 300 frames (600 > 300) becomes 300 /
            // 30 + 0 + 2 = 12.
            if (rangeStart == -1 && rangeEnd == -1) {
                rangeStart = 0;
                rangeEnd = (int) (renderer.getTotalDuration()) + 2;
            } else if ((rangeEnd - rangeStart) * 30 > renderer.getTotalFrames()) {
                rangeEnd = (renderer.getTotalFrames() / 30 + rangeStart) + 2;
            }
            player.setVolume(SlideshowRenderer.defaultScale, SlideshowRenderer.defaultScale);
            player.setDataSource(videoPath);
            player.setLooping(true);
            player.prepare();
            player.seekTo(rangeStart * 1000);
            playing = true;
            stopped = false;
            currentFrame = 0;
            // Read again on every start, so a length changed by a rebuild takes effect.
            totalFrames = renderer.getTotalFrames();
            player.start();
            schedulePlaybackTick();
            playButton.setImageResource(R.drawable.icon_pause);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Continues from the player's current position without preparing it again, at musicVolume.
     */
    private void resumePlayback() {
        if (player != null) {
            player.setVolume(musicVolume, musicVolume);
            player.setLooping(true);
            player.start();
        }
        playing = true;
        stopped = false;
        schedulePlaybackTick();
        playButton.setImageResource(R.drawable.icon_pause);
    }

    /**
     * Unlike a pause, this rewinds currentFrame to 0 and sets stopped, so the next tap on play
     * goes through restartPlayback.
     */
    private void stopVideoPlayback() {
        if (player == null) return;
        currentFrame = 0;
        player.stop();
        playbackHandler.removeCallbacksAndMessages(null);
        playing = false;
        stopped = true;
        playButton.setImageResource(R.drawable.icon_play);
    }

    /**
     * The stop clears queued ticks before the start posts a new one, so two tickers do not run
     * together.
     */
    private void restartPlayback() {
        stopVideoPlayback();
        startVideoPlayback();
    }

    @Override
    public void onClick(View view) {
        // Plain clicks share the custom-click handler and pass no motion event.
        OnCustomClick(view, null);
    }

    private void resetSelection() {
        selectedIndex = -1;
    }

    /**
     * Drops the renderer's pending decors, then replaces its decor list with selectedDecors. If
     * the renderer has no list, the pending ones are still dropped and nothing is added.
     */
    private void syncDecors() {
        renderer.clearPendingDecors();
        if (renderer.getDecors() != null) {
            renderer.getDecors().clear();
            renderer.addDecors(selectedDecors);
        }
    }

    private void setDrawViewVisible(boolean show) {
        // Hiding also hides the timeline and clears every selected flag.
        drawView.setVisibility(show ? View.VISIBLE : View.GONE);
        setStickerListVisible(show);
        deselectAllDecors();
    }

    /**
     * If the Facebook interstitial is loaded, a loading dialog is shown for 800 ms before the
     * handler goes to AdManager; otherwise it goes at once. In checkAdAndFinish, the handler's
     * show callback is what finishes the screen.
     */
    private void showInterstitial(AdHandler adHandler) {
        final boolean facebookLoaded = AdManager.getInstance().isInterstitialFacebookLoaded();
        if (facebookLoaded) {
            AlertDialog dialog = DialogUtils.showLoadingDialog(this);
            WorkQueue.getInstance().postDelayed(() -> showInterstitialAfterDialog(dialog, adHandler), 800);
        } else
            AdManager.getInstance().setAdListener(adHandler);
    }

    private void showInterstitialAfterDialog(AlertDialog dialog, AdHandler adHandler) {
        DialogUtils.dismissLoadingDialog(this, dialog);
        AdManager.getInstance().setAdListener(adHandler);
    }

    /**
     * Finishes at once when offline or while the ad timer runs. When the timer has expired,
     * finishing waits for the interstitial's show callback. In every other case it finishes
     * directly.
     */
    private void checkAdAndFinish() {
        if (DeviceUtils.isNetworkAvailable(this)) {
            if (AdTimer.getInstance().isRunning()) {
                finishWithResult();
            } else {
                if (AdTimer.getInstance().isExpired()) {
                    showInterstitial(new AdHandler() {
                        @Override
                        public void pause() {
                            // pause disables views while the ad is up; destroy and load need
                            // nothing.
                            ClickGuard.disableViews();
                        }

                        @Override
                        public void destroy() {

                        }

                        @Override
                        public void load(AdNetwork adNetwork) {

                        }

                        @Override
                        public void show() {
                            finishWithResult();
                        }
                    });
                } else
                    finishWithResult();
            }
        } else {
            finishWithResult();
        }
    }

    private void finishWithResult() {
        // Restarting the timer means a later save made while it runs finishes without an
        // interstitial. The caller receives result code 109.
        AdTimer.getInstance().start();
        setResult(109);
        finish();
    }

    /**
     * Ignored during an animation preview. With the chooser open, back only closes it. Otherwise
     * the backup decors are restored, a theme broadcast goes out if a sticker changed, and the
     * activity closes.
     */
    private void handleBack() {
        if (animating) return;
        if (chooserOpen) {
            closeChooser();
        } else {
            restoreBackupDecors();
            sendThemeChangedBroadcast();
            super.onBackPressed();
        }
    }

    @Override
    public void onStartTimeChanged(float startTime) {
        // Both trim handles go through seekToTime with the handle's new time.
        seekToTime(startTime);
    }

    @Override
    public void onEndTimeChanged(float endTime) {
        seekToTime(endTime);
    }

    /**
     * Copies both trim handles into the focused decor and moves the frame to its start. It then
     * seeks audio to the handle time cut to whole seconds, so 2.7 s seeks to 2000 ms.
     */
    private void seekToTime(float time) {
        if (hasValidSelection()) {
            Decor decor = drawView.getDecor().get(selectedIndex);
            decor.setStartTime((float) timeLineTrimView.getTimeStart());
            decor.setEndTime(timeLineTrimView.getTimeEnd());
            updateFrameFromDecor(decor);
        }
        clearPreloadCache();
        player.seekTo((int) time * 1000);
    }

    @Override
    protected void onDestroy() {
        AdManager.getInstance().destroyAds(adKey);
        if (player != null) {
            // Nulling the player after release makes the guards in the delayed start and stop
            // return.
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping rather than pausing means the next tap on play restarts from frame 0.
        stopVideoPlayback();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A pause keeps the position for a later resume.
        pausePlayback();
    }

    @Override
    public void onStickerClick(int index) {
        if (animating) return;
        focusSticker(index);
    }

    /**
     * Focuses the sticker at index. It loads the sticker's times into the timeline, selects it in
     * the draw view, pauses playback, and empties the renderer's decors; syncDecors puts them back
     * before the play button starts playback.
     */
    private void focusSticker(int index) {
        int duration = totalFrames / 30;
        timeLineTrimView.setDuration(duration);
        Decor decor = drawView.getDecor().get(index);
        // A stored end time of 0 means none was set, so the timeline's current end is used.
        int endTime = decor.getEndTime() == 0 ? timeLineTrimView.getTimeEnd() : (int) decor.getEndTime();
        timeLineTrimView.setTimeRange((int) decor.getStartTime(), endTime);
        drawView.selectDecor(index);
        setStickerListVisible(true);
        onDecorSelected(decor);

        clearRendererDecors();
        refreshDecorPreview(decor);

        clearPreloadCache();
        selectedIndex = index;
        stickerChooseAdapter.selectSticker(selectedIndex);
        syncAnimationSelection(decor);
    }

    private void refreshDecorPreview(Decor decor) {
        updateFrameFromDecor(decor);
        previewView.post(this::flickerPreview);
    }

    /**
     * Hiding and then showing in one call leaves the preview visible, but the visibility change
     * makes it redraw at the new frame.
     */
    private void flickerPreview() {
        previewView.setVisibility(View.INVISIBLE);
        previewView.setVisibility(View.VISIBLE);
    }

    /**
     * Focuses the first sticker at start. The timeline is filled 300 ms later, and only the first
     * decor is flagged as selected.
     */
    private void selectFirstDecor() {
        final Decor decor = drawView.getDecor().get(0);
        timeLineTrimView.postDelayed(() -> setupTimeline(decor), 300);
        llEffectSticker.setVisibility(View.VISIBLE);
        drawView.selectDecor(0);
        onDecorSelected(decor);
        syncAnimationSelection(decor);
        for (int i = 0, size = drawView
                .getDecorCount(); i < size; i++) {
            Decor d = drawView.getDecor().get(i);
            if (i == 0) {
                d.setSelected(true);
            } else
                d.setSelected(false);
        }
        stickerChooseAdapter.notifyDataSetChanged();
    }

    /**
     * Uses the same range rule as focusSticker: an end time of 0 falls back to the timeline end.
     */
    private void setupTimeline(Decor decor) {
        int duration = totalFrames / 30;
        timeLineTrimView.setDuration(duration);
        int endTime = decor.getEndTime() == 0 ? timeLineTrimView.getTimeEnd() : (int) decor.getEndTime();
        timeLineTrimView.setTimeRange((int) decor.getStartTime(), endTime);
        timeLineTrimView.setVisibility(View.VISIBLE);
    }

    private void syncAnimationSelection(Decor decor) {
        // The decor's stored animation index is also used as the adapter position.
        animationAdapter.selectItem(decor.getAnimationIndex());
        animLayoutManager.scrollToPosition(decor.getAnimationIndex());
    }

    /**
     * Runs on every focus. Pausing first stops the ticker from moving the frame away from the
     * sticker, and the draw view is shown on a later post.
     */
    public void onDecorSelected(Decor decor) {
        if (playing) {
            playing = false;
            pausePlayback();
        }
        drawView.post(this::showDrawView);
    }

    private void showDrawView() {
        drawView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * Stores a clone of each decor rather than the live objects.
     */
    private void saveBackupDecors(List<Decor> decors) {
        backupDecors = new ArrayList<>();
        for (Decor decor : decors) {
            backupDecors.add((Decor) decor.clone());
        }
    }

    private void restoreBackupDecors() {
        // Clears the renderer caches and both decor lists, then gives the backup decors to both.
        renderer.clearCaches(false, true, true, true);
        renderer.getDecors().clear();
        drawView.getDecor().clear();
        drawView.addDecors(backupDecors);
        renderer.addDecors(backupDecors);
    }

    /**
     * The draw view reports focus moving from fromIndex to toIndex, where -1 means none. When both
     * are set, the old decor takes the timeline's range and the new one's range is loaded. When
     * fromIndex is -1, only the new one is loaded. Otherwise everything is deselected and the old
     * decor keeps the timeline range.
     */
    @Override
    public void onItemChanged(int fromIndex, int toIndex) {
        pausePlayback();
        clearPreloadCache();
        if (renderer.getDecors() == null) return;
        int endTime;
        if (fromIndex != -1 && toIndex != -1) {
            setStickerListVisible(true);
            Decor fromDecor = drawView.getDecor().get(fromIndex);
            int startTime = timeLineTrimView.getTimeStart();
            endTime = timeLineTrimView.getTimeEnd();
            fromDecor.setTimeRange(startTime, endTime);
            timeLineTrimView.setDuration(totalFrames / 30);
            Decor toDecor = drawView.getDecor().get(toIndex);
            endTime = toDecor.getEndTime() == 0 ? timeLineTrimView.getTimeEnd() : (int) toDecor.getEndTime();
            timeLineTrimView.setTimeRange((int) toDecor.getStartTime(), endTime);
            syncAnimationSelection(toDecor);
            updateFrameFromDecor(toDecor);
        } else if (fromIndex == -1) {
            setStickerListVisible(true);
            timeLineTrimView.setDuration(totalFrames / 30);
            Decor toDecor = drawView.getDecor().get(toIndex);
            endTime = toDecor.getEndTime() == 0 ? timeLineTrimView.getTimeEnd() : (int) toDecor.getEndTime();
            timeLineTrimView.setTimeRange((int) toDecor.getStartTime(), endTime);
            syncAnimationSelection(toDecor);
            updateFrameFromDecor(toDecor);
        } else {
            deselectAllDecors();
            setStickerListVisible(false);
            int startTime = timeLineTrimView.getTimeStart();
            endTime = timeLineTrimView.getTimeEnd();
            drawView.getDecor().get(fromIndex).setTimeRange(startTime, endTime);
        }
        // The adapter highlight is updated only for a real selection.
        selectedIndex = toIndex;
        if (selectedIndex != -1)
            stickerChooseAdapter.selectSticker(selectedIndex);
        chosenLayoutManager.scrollToPosition(selectedIndex);
    }

    /**
     * Refreshes the draw view, hides the timeline and removes the entry from the chosen list. When
     * no decor is left, the add button returns in place of the sticker rows.
     */
    @Override
    public void onItemRemoved(int index) {
        drawView.updateDecors();
        setStickerListVisible(false);
        stickerChooseAdapter.removeItem(index);
        stickerChooseAdapter.notifyDataSetChanged();

        if (drawView.getDecor().size() == 0) {
            chooseStickerLayout.setVisibility(View.GONE);
            llEffectSticker.setVisibility(View.GONE);
            addStickerLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps the bar's 0–100 to a frame and keeps audio inside the window. Past rangeEnd the player
     * jumps back to rangeStart; if playing while the player is idle, it seeks and starts; a user
     * drag also seeks. For example, progress 50 of 300 frames gives frame 150, which is 5000 ms;
     * modulo a 12 s window that stays 5000, plus rangeStart 0, so it seeks to 5000.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar.getId() == R.id.seek_bar_sticker) {
            if (animating) {
                return;
            }
            currentFrame = progress * totalFrames / 100;
            if (player.getCurrentPosition() >= rangeEnd * 1000) {
                player.seekTo(rangeStart * 1000);
            } else if (playing && !player.isPlaying()) {
                player.seekTo((int) (((float) currentFrame * 1.0f / 30 * 1000) % ((rangeEnd - rangeStart) * 1000) + rangeStart * 1000));
                player.start();
            }
            if (fromUser) {
                timeControlText.setText(TimeFormatter.formatMinutesSeconds(currentFrame / 30));
                player.seekTo((int) (((float) currentFrame * 1.0f / 30 * 1000) % ((rangeEnd - rangeStart) * 1000) + rangeStart * 1000));
            }
        }
    }

    /**
     * Dragging pauses, hides the draw view and clears focus. On release, playback resumes and the
     * draw view's decors go to the renderer.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        clearPreloadCache();
        pausePlayback();
        setDrawViewVisible(false);
        resetSelection();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        clearPreloadCache();
        resumePlayback();
        syncDecors();
        resetSelection();
    }

    @Override
    public void onItemTouched(int index, int action) {
        // Any touch on a decor drops preloaded frames and redraws the current one, so the preview
        // matches.
        clearPreloadCache();
        previewView.setFrame(currentFrame);
    }

    @Override
    public void showDefaultInterstitial() {
        // Closing the chooser is the only action here.
        closeChooser();
    }

    /**
     * Hides the chooser and shows the editor. With stickers present, it shows the chosen list,
     * effect row and duration row in place of the add button, creates the adapter if needed, and
     * scrolls to the last sticker.
     */
    private void closeChooser() {
        clearPreloadCache();
        chooserSticker.setVisibility(View.GONE);
        if (selectedDecors.size() == 0) {
            editorContainer.setVisibility(View.VISIBLE);
        } else {
            editorContainer.setVisibility(View.VISIBLE);
            addStickerLayout.setVisibility(View.GONE);
            chooseStickerLayout.setVisibility(View.VISIBLE);
            llEffectSticker.setVisibility(View.VISIBLE);
            setDurationContainerVisible(true);
        }
        if (stickerChooseAdapter != null) {
            stickerChooseAdapter.notifyDataSetChanged();
        } else {
            setupChosenStickers();
        }
        if (selectedIndex != -1)
            stickerChooseAdapter.selectSticker(selectedIndex);
        chosenLayoutManager.scrollToPosition(drawView.getDecorCount() - 1);
        chooserOpen = false;
    }

    /**
     * Holds the picked bitmap and posts the add so it runs after the draw view is shown. Before
     * the add, selectedIndex is set to the current decor count.
     */
    @Override
    public void onStickerAdded(Bitmap sticker, BackgroundType bgType) {
        clearPreloadCache();
        clearRendererDecors();
        stickerBitmap = sticker;
        selectedIndex = drawView.getDecorCount();
        drawView.setVisibility(View.VISIBLE);
        setStickerListVisible(true);
        pausePlayback();
        timeLineTrimView.reset();
        timeLineTrimView.setDuration(totalFrames / 30);
        drawView.post(this::addStickerBitmap);
        selectedIndex = drawView.getDecorCount();
    }

    private void addStickerBitmap() {
        // The new decor takes the timeline range, which was reset just before, and animation 0.
        // The frame then jumps to its start.
        final Decor decor = drawView.addSticker(stickerBitmap, 1);
        decor.setStartTime((float) timeLineTrimView.getTimeStart());
        decor.setEndTime(timeLineTrimView.getTimeEnd());
        decor.setAnimationIndex(0);
        animationAdapter.selectItem(0);
        animLayoutManager.scrollToPosition(0);
        flickerPreview();
        updateFrameFromDecor(decor);
    }

    @Override
    public void onStickerChanged() {
        // Only sets the flag; the broadcast is sent on back or save.
        themeChanged = true;
    }

    /**
     * The broadcast carries only the action, with no extras.
     */
    private void sendThemeChangedBroadcast() {
        if (themeChanged) {
            Intent intent = new Intent();
            intent.setAction("ACTION_CHANGER_THEME_STICKER");
            sendBroadcast(intent);
        }
    }

    /**
     * Previews an animation on the focused decor. It hides the draw view, sets the animation type,
     * re-adds the decor to the renderer over the timeline range, steps preview frames on
     * uiHandler, then restores the editor. Indices 0–7 map to animation types; any other value
     * leaves the type unchanged.
     */
    private void applyAnimation(int animIndex) {
        renderer.clearCaches(false, true, true, true);
        // Dropping earlier posts stops a preview that is already running before the counter is
        // reset.
        uiHandler.removeCallbacksAndMessages(null);
        animationFrame = 0;
        drawView.setVisibility(View.INVISIBLE);
        setDurationContainerVisible(false);
        // Needs a valid selectedIndex; onStickerSelected checks it first.
        animDecor = drawView.getDecor().get(selectedIndex);
        renderer.removeDecor(animDecor);
        animating = true;

        switch (animIndex) {
            case 0:
                animDecor.setAnimationType(AnimationType.NONE);
                break;
            case 1:
                animDecor.setAnimationType(AnimationType.FADE);
                break;
            case 2:
                animDecor.setAnimationType(AnimationType.GROW);
                break;
            case 3:
                animDecor.setAnimationType(AnimationType.FLIP_V);
                break;
            case 4:
                animDecor.setAnimationType(AnimationType.FLIP_H);
                break;
            case 5:
                animDecor.setAnimationType(AnimationType.LANDING);
                break;
            case 6:
                animDecor.setAnimationType(AnimationType.ROTATION);
                break;
            case 7:
                animDecor.setAnimationType(AnimationType.RANDOM_BAR);
                break;
        }

        renderer.addDecorAt(animDecor, timeLineTrimView.getTimeStart(), timeLineTrimView.getTimeEnd());
        // Preview the chosen animation for 60 frames, then restore the editor
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                previewView.setFrame(animationFrame);
                animationFrame++;
                // Frames 0 through 60 are drawn. The check comes after the increment, so the
                // preview stops when the counter reaches 61, about two seconds at 33 ms per step.
                if (animationFrame <= 60) {
                    uiHandler.postDelayed(this, 1000 / 30);
                } else {
                    // Restores the editing state: renderer decors cleared, draw view and duration
                    // row shown, times written back, input unblocked.
                    clearRendererDecors();
                    drawView.setVisibility(View.VISIBLE);
                    setDurationContainerVisible(true);
                    animDecor.setStartTime((float) timeLineTrimView.getTimeStart());
                    animDecor.setEndTime(timeLineTrimView.getTimeEndf());
                    animating = false;
                }
            }
        }, 1000 / 30);
    }

    private void clearRendererDecors() {
        renderer.removeAllDecors();
    }

    /**
     * Builds the effect list from the string array. The first item starts enabled and the entry at
     * index 1 is skipped, so list positions after 0 are one lower than the array indices.
     */
    private void loadAnimationItems() {
        String[] names = getResources().getStringArray(R.array.array_text_animation);
        int index = 0;
        for (String name : names) {
            LabeledToggle item = new LabeledToggle(name, false);
            if (index == 0) {
                item.setEnabled(true);
            }
            if (index != 1) {
                animationItems.add(item);
            }
            index++;
        }
        animationAdapter.notifyDataSetChanged();
    }

    /**
     * With a valid focused sticker, the tapped position is stored on the decor and the preview
     * runs. Without one, a toast is shown and the tap is undone in the adapter.
     */
    @Override
    public void onStickerSelected(int index) {
        if (hasValidSelection()) {
            animationType = index;
            animDecor = drawView.getDecor().get(selectedIndex);
            animDecor.setAnimationIndex(animationType);
            applyAnimation(index);
        } else {
            showNoFocusMessage();
            animationAdapter.deselectItem(index);
        }
    }

    private void setDurationContainerVisible(boolean show) {
        llContainerDurationSticker.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    private boolean hasValidSelection() {
        // Also false when removals leave the index past the end of the list.
        return selectedIndex != -1 &&
                selectedIndex < drawView.getDecor().size();
    }

    private void showNoFocusMessage() {
        ToastUtils.show(R.string.sticker_no_focus);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_sticker;
    }

    /**
     * Routes clicks. Both add buttons open the chooser; ll_add_sticker first saves the focused
     * sticker's range. Play toggles playback after syncing decors. Save closes the chooser or
     * syncs and finishes. tvSave gives the decors straight to the renderer and restarts.
     */
    @Override
    public void OnCustomClick(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.ll_add_sticker:
                // A cast, not a copy: from here on selectedDecors is the draw view's own list.
                selectedDecors = (ArrayList<Decor>) drawView.getDecor();
                if (selectedIndex != -1) {
                    // Float times are cut to whole seconds before they are stored.
                    int startTime = (int) timeLineTrimView.getTimeStartf();
                    int endTime = (int) timeLineTrimView.getTimeEndf();
                    if (selectedDecors.size() > 0) {
                        selectedDecors.get(selectedIndex).setTimeRange(startTime, endTime);
                    }
                }
                pausePlayback();
                editorContainer.setVisibility(View.GONE);
                chooserSticker.setVisibility(View.VISIBLE);
                setDurationContainerVisible(false);
                chooserOpen = true;
                break;
            case R.id.ll_next_add_sticker:
                selectedDecors = (ArrayList<Decor>) drawView.getDecor();
                pausePlayback();
                editorContainer.setVisibility(View.GONE);
                chooserSticker.setVisibility(View.VISIBLE);
                setDurationContainerVisible(false);
                chooserOpen = true;
                break;
            case R.id.ln_sticker_back:
                onBackPressed();
                break;
            case R.id.ln_play_video_sticker:
                if (animating) return;
                resetSelection();
                selectedDecors = (ArrayList<Decor>) drawView.getDecor();
                setDrawViewVisible(false);
                clearRendererDecors();
                syncDecors();
                // Three states. Stopped leads to a full restart. Playing leads to a pause and
                // focus on the first sticker. Paused leads to a resume with all stickers
                // deselected.
                if (stopped) {
                    restartPlayback();
                    durationPreviewLayout.setVisibility(View.VISIBLE);
                    deselectAllDecors();
                } else if (playing) {
                    playing = false;
                    pausePlayback();
                    if (!selectedDecors.isEmpty()) {
                        focusSticker(0);
                    }
                } else {
                    playing = true;
                    deselectAllDecors();
                    durationPreviewLayout.setVisibility(View.VISIBLE);
                    resumePlayback();
                }
                break;
            case R.id.ln_sticker_save:
                if (animating) return;
                if (chooserOpen) {
                    closeChooser();
                } else {
                    selectedDecors = (ArrayList<Decor>) drawView.getDecor();
                    // Saving with a result needs at least one sticker and one photo. Otherwise the
                    // renderer's decors are emptied and the activity finishes without the ad check
                    // or the result code.
                    if (selectedDecors != null && !selectedDecors.isEmpty() && localImages != null && !localImages.isEmpty()) {
                        syncDecors();
                        checkAdAndFinish();
                        sendThemeChangedBroadcast();
                    } else {
                        renderer.clearPendingDecors();
                        renderer.getDecors().clear();
                        finish();
                    }
                }
                break;
            case R.id.tvSave:
                drawView.setVisibility(View.GONE);
                selectedDecors = (ArrayList<Decor>) drawView.getDecor();
                if (selectedIndex != -1) {
                    int startTime = (int) timeLineTrimView.getTimeStartf();
                    int endTime = (int) timeLineTrimView.getTimeEndf();
                    if (selectedDecors.size() > 0) {
                        selectedDecors.get(selectedIndex).setTimeRange(startTime, endTime);
                    }
                }

                for (Decor decor : selectedDecors) {
                    renderer.addDecor(decor);
                }
                // selectedDecors is the draw view's list, so clearing it also empties the draw
                // view's decors after they were handed to the renderer.
                selectedDecors.clear();
                restartPlayback();
                break;
        }
    }

    /**
     * These playback callbacks do nothing; the frame ticker drives playback state.
     */
    @Override
    public void onPositionChanged(int position) {

    }

    @Override
    public void onPlay() {
    }

    @Override
    public void onPlaybackPaused() {
    }
}
