/*
 * Edits the text overlays of a slideshow. On load, the renderer's current text decors go into a
 * drawing layer and a horizontal chooser list. The user picks one, retypes it, changes its font,
 * style, color, alignment, shadow and animation, and sets its start and end seconds on a trim
 * timeline. Each style change redraws the text into a fresh bitmap through renderText and
 * reselects it in the draw view. A MediaPlayer and a Handler ticking every 33 ms drive the preview
 * frame and the seek bar, at 30 frames per second. Saving pushes textList into the renderer, and
 * going back restores clones taken at load.
 */
package com.FenleVan.VideoMakerSlideshow.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adconfig.AdTimer;
import ads.AdBackgroundHelper;
import ads.AdManager;

import bazooka.ads.ClickGuard;

import butterknife.BindView;

import lansatix.CardHeight;
import lansatix.adapter.ItemAdapter;
import lansatix.callback.AdHandler;
import lansatix.callback.AdNetwork;
import lansatix.callback.CustomClickListener;
import lansatix.util.DeviceUtils;
import lansatix.util.DialogUtils;
import lansatix.util.Logger;
import lansatix.util.ToastUtils;
import lansatix.util.WorkQueue;

import com.FenleVan.VideoMakerSlideshow.BaseActivity;
import com.FenleVan.VideoMakerSlideshow.ads.AdLoader;
import com.FenleVan.VideoMakerSlideshow.ads.AdPlacement;
import com.FenleVan.VideoMakerSlideshow.callback.TextFontListener;
import com.FenleVan.VideoMakerSlideshow.config.DefaultSettings;
import com.FenleVan.VideoMakerSlideshow.config.StoragePaths;
import com.FenleVan.VideoMakerSlideshow.model.Decor;
import com.FenleVan.VideoMakerSlideshow.model.DecorText;
import com.FenleVan.VideoMakerSlideshow.model.LocalImage;
import com.FenleVan.VideoMakerSlideshow.model.TextFont;
import com.FenleVan.VideoMakerSlideshow.ui.adapter.TextAnimationAdapter;
import com.FenleVan.VideoMakerSlideshow.ui.adapter.text.TextChooseAdapter;
import com.FenleVan.VideoMakerSlideshow.ui.view.CustomDrawView;
import com.FenleVan.VideoMakerSlideshow.ui.view.CustomPreviewView;
import com.FenleVan.VideoMakerSlideshow.ui.view.CustomTextView;
import com.FenleVan.VideoMakerSlideshow.ui.view.CustomTimeLineTrimView;
import com.FenleVan.VideoMakerSlideshow.ui.view.CustomTrimmerSticker;
import com.FenleVan.VideoMakerSlideshow.util.DisplayUtils;
import com.FenleVan.VideoMakerSlideshow.util.TimeFormatter;
import com.FenleVan.VideoMakerSlideshow.render.BitmapCache.AnimationType;
import com.FenleVan.VideoMakerSlideshow.render.SlideshowRenderer;
import com.privoza.libpackfonts.FontsManagerActivity;
import com.videomaker.photos.music.videoeditor.slideshow.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TextActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        ItemAdapter.ClickListener, CustomClickListener, TextFontListener,
        TextAnimationAdapter.OnItemClickListener, CustomDrawView.DrawHandlerListener, CustomDrawView.OnChangeItemStickerListener,
        CustomPreviewView.OnTouchInDecorListener, CustomTimeLineTrimView.TrimListener,
        CustomTimeLineTrimView.SetTimeListener {
    /**
     * Static, so it is computed once per process from the clock plus "01". The same key is used to
     * load the banner and to destroy ads in onDestroy.
     */
    private static final String uniqueKey = System.currentTimeMillis() + "01";
    /**
     * Total renderer frames. Second values for the timeline are durationFrames / 30 with integer
     * division, so 460 frames gives 15 seconds. startPlayback refreshes this value from the
     * renderer.
     */
    private int durationFrames;
    /**
     * Preview playhead in frames. The ticker advances it, and the seek bar and seekToText
     * overwrite it.
     */
    private int currentFrame;
    private String videoPath;
    private RecyclerView colorRecycler, grayColorRecycler;
    private LinearLayout chooseTextLayout, addTextLayout;
    /**
     * Holds the bitmap most recently built by createTextBitmap or renderText; addTextDecor hands
     * it to the draw view for a new decor.
     */
    private Bitmap textBitmap;
    private DecorText selectedText;
    private int animationType;
    private ArrayList<LocalImage> chosenPhotos;
    private TextChooseAdapter textChooseAdapter;
    /**
     * Backing list of the chooser adapter and the list saveTexts copies into the renderer.
     * Positions are used as draw-view indices in selectText and onItemRemoved, so its order must
     * match drawView.getDecor().
     */
    private List<DecorText> textList;
    private LinearLayoutManager chooseTextLayoutManager;
    /**
     * Clones of the renderer's texts taken in initData; restoreBackup puts these back when the
     * user leaves with back.
     */
    private List<DecorText> backupTexts;

    @BindView(R.id.iv_save_filter)
    ImageView ivSaveFilter;

    private ImageView backImage;

    @BindView(R.id.linear_ad_text_screen)
    LinearLayout layoutAdText;

    @BindView(R.id.ll_next_add_text)
    LinearLayout llAddMoreText;

    @BindView(R.id.ll_container_duration_sticker)
    LinearLayout llContainerDurationSticker;

    @BindView(R.id.ln_play_video_sticker)
    LinearLayout lnPlayVideoSticker;
    private LinearLayout editSaveLayout;

    @BindView(R.id.iv_play)
    ImageView mImgPlay;

    @BindView(R.id.seek_bar_sticker)
    SeekBar mSeekBar;

    @BindView(R.id.tv_time_control_sticker)
    TextView mTvTimeControl;

    @BindView(R.id.tv_duration_sticker)
    TextView mTvTimeDuration;
    private LinearLayout textBackLayout;
    private ImageView addTextImage;
    private CustomTextView customTextView;
    private CustomPreviewView previewView;
    private CustomDrawView drawView;

    @BindView(R.id.recycler_choose_text)
    RecyclerView rcChooseText;

    @BindView(R.id.rl_choose_text)
    RelativeLayout rlChooseText;
    private CustomTimeLineTrimView timeLineTrimView;
    private CustomTrimmerSticker filterContainer;
    private SlideshowRenderer videoMaker;
    private MediaPlayer mediaPlayer;
    private Handler playbackHandler;
    /**
     * Together with isPaused this gives three states. isPaused true means stopped or never
     * started, so the play button restarts from frame 0. Both flags false means paused mid-play,
     * so the play button resumes from the current position.
     */
    private boolean isPlaying;
    private boolean isPaused;
    /**
     * Only resumePlayback uses this volume; prepareMediaPlayer and startPlayback use
     * SlideshowRenderer.defaultScale instead.
     */
    private float playbackVolume = 0.9f;
    private Handler animationHandler;
    /**
     * Counter for the animation preview in applyAnimation, running from 0 to 60.
     */
    private int animationFrame;
    /**
     * Last text confirmed in the input dialog. It is also passed to drawView.addText and to the
     * dialog as its initial text.
     */
    private String inputText = "";
    /**
     * startSecond and endSecond both at -1 mean no range yet; the player setup then uses 0 to
     * total duration plus 2 seconds.
     */
    private int startSecond = -1;
    private int endSecond = -1;
    /**
     * Index into drawView.getDecor() of the text being edited, or -1 for none. Every style handler
     * checks it through hasValidSelection first.
     */
    private int selectedIndex = -1;
    /**
     * True while the animation preview runs. Save, play and chooser taps are ignored until it
     * ends, so the renderer's temporary decor list is not disturbed.
     */
    private boolean isAnimating = false;
    private String fontPath = "font/ICIELPANTON-LIGHT_0.OTF";
    private int playheadFrame = 0;

    @Override
    protected void beforeSetContentView() {
        hideTitleBar(this);
        enterImmersiveMode(this);
    }

    /**
     * Called before initData. It finds the views, registers this activity for every listener,
     * creates the player and handlers, and sizes the timeline in whole seconds from the renderer's
     * total frames.
     */
    @Override
    protected void initViews() {
        loadAd();
        backImage = findViewById(R.id.imgBack);
        textBackLayout = findViewById(R.id.ln_text_back);
        editSaveLayout = findViewById(R.id.ln_text_edit_save);
        colorRecycler = findViewById(R.id.recyclerColor);
        addTextImage = findViewById(R.id.iv_add_text);
        customTextView = findViewById(R.id.customTextView);
        chooseTextLayout = findViewById(R.id.ll_choose_text);
        addTextLayout = findViewById(R.id.ll_add_text);
        grayColorRecycler = findViewById(R.id.recyclerGrayColor);
        customTextView = findViewById(R.id.customTextView);
        previewView = findViewById(R.id.customPreview);
        drawView = findViewById(R.id.drawView);
        timeLineTrimView = findViewById(R.id.trimView_text);
        filterContainer = findViewById(R.id.llContainerFilter);

        previewView.setOnClickListener(this);
        timeLineTrimView.setOnSetTimeOfStickerListener(this);
        customTextView.setOnChangeCustomTextListener(this);
        drawView.setOnHandlerItemListener(this);
        addTextLayout.setOnClickListener(this);
        previewView.setOnTouchInDecorListener(this);
        drawView.setOnChangeItemStickerListener(this);
        timeLineTrimView.setOnTrimListener(this);
        lnPlayVideoSticker.setOnClickListener(this);
        mSeekBar.setOnSeekBarChangeListener(this);

        mediaPlayer = new MediaPlayer();
        playbackHandler = new Handler();

        chosenPhotos = new ArrayList<>();
        textList = new ArrayList<>();
        animationHandler = new Handler();

        videoMaker = SlideshowRenderer.getInstance();
        durationFrames = videoMaker.getTotalFrames();
        // Integer division drops a partial second, so 100 frames sets a 3-second timeline.
        timeLineTrimView.setDuration(durationFrames / 30);
        animationFrame = playheadFrame;
        scaleViewToWidth(backImage, 13, 23);
        scaleViewToWidth(ivSaveFilter, 20, 20);
        showDefaultInterstitial();
    }

    /**
     * Only routes taps on the add-more, back and save layouts through DeviceUtils.setOnCustomClick
     * to OnCustomClick.
     */
    private void showDefaultInterstitial() {
        DeviceUtils.setOnCustomClick(llAddMoreText, this);
        DeviceUtils.setOnCustomClick(textBackLayout, this);
        DeviceUtils.setOnCustomClick(editSaveLayout, this);

    }


    /**
     * Handles the three layouts registered in showDefaultInterstitial.
     */
    @Override
    public void OnCustomClick(View view, MotionEvent event) {
        switch (view.getId()) {
            case R.id.ll_next_add_text:
                addNewText();
                break;

            case R.id.ln_text_back:
                onBackPressed();
                break;

            case R.id.ln_text_edit_save:
                // Saving during the animation preview would copy a renderer list that
                // applyAnimation is still changing, so the tap is dropped.
                if (isAnimating) return;
                // With no texts, or no chosen photos from the intent, the renderer's texts are
                // cleared and the activity finishes without a result code. Only the last branch
                // saves and returns result 107 through onSaveAndExit.
                if (textList == null || textList.isEmpty()) {
                    videoMaker.clearPendingDecorTexts();
                    videoMaker.getDecorTexts().clear();
                    finish();
                } else if (chosenPhotos == null || chosenPhotos.isEmpty()) {
                    videoMaker.clearPendingDecorTexts();
                    videoMaker.getDecorTexts().clear();
                    finish();
                } else {
                    saveTexts();
                    onSaveAndExit();
                }
                break;
        }
    }

    /**
     * Runs after initViews. The backup clones are taken from the renderer's list before the draw
     * view receives the same decors, so back can restore the state at entry. An empty draw view
     * gets a placeholder text. Otherwise the decors fill textList and the first one is selected.
     */
    @Override
    protected void initData() {
        pauseVideoMaker();
        previewView.setVideoMaker(videoMaker);
        previewView.setChangerSticker(false);
        drawView.setCustomPreviewView(previewView);
        videoPath = videoMaker.getOutputPath();

        // May be null if the intent lacks the extra; the save path in OnCustomClick checks for
        // null and empty.
        chosenPhotos = getIntent().getParcelableArrayListExtra("BUNDLE_LIST_CHOSEN_PHOTO");
        filterContainer.setLocalImages(chosenPhotos);
        setLayoutManagers();
        setupChooseAdapter();

        List<DecorText> decorStickers = videoMaker.getDecorTexts();
        copyTexts(decorStickers);

        drawView.resetDecors();
        drawView.addDecors(decorStickers);

        // addNewText posts the actual add, so the decor appears on a later main-thread message.
        // selectedIndex is 0 both before and after the call, because the count is still 0 then.
        if (drawView.getDecor().size() == 0) {
            selectedIndex = 0;
            addNewText();
        }

        if (decorStickers.size() > 0) {
            textList.addAll(decorStickers);
            textChooseAdapter.notifyDataSetChanged();
            selectFirstText();
        }

        mTvTimeDuration.setText(TimeFormatter.formatMinutesSeconds(videoMaker.getTotalFrames() / 30));
        prepareMediaPlayer();
    }

    private void setLayoutManagers() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        colorRecycler.setLayoutManager(layoutManager);

        LinearLayoutManager grayLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        grayColorRecycler.setLayoutManager(grayLayoutManager);
    }

    /**
     * Resolves the audio range in seconds and prepares the player from the renderer's output path.
     * The two values from getOutputSize are used as start and end seconds. A range longer than the
     * video is cut. For example, start 0 and end 20 with 300 frames gives 600 > 300, so end
     * becomes 300/30 + 0 + 2 = 12. On IOException the error is only printed and the player stays
     * unprepared.
     */
    private void prepareMediaPlayer() {
        isPlaying = false;
        isPaused = true;

        int[] outputSize = videoMaker.getOutputSize();
        startSecond = outputSize[0];
        endSecond = outputSize[1];
        if (startSecond == -1 && endSecond == -1) {
            startSecond = 0;
            endSecond = (int) videoMaker.getTotalDuration() + 2;
        } else {
            if ((endSecond - startSecond) * 30 > videoMaker.getTotalFrames()) {
                endSecond = videoMaker.getTotalFrames() / 30 + startSecond + 2;
            }
        }
        mediaPlayer.setVolume(SlideshowRenderer.defaultScale, SlideshowRenderer.defaultScale);
        try {
            mediaPlayer.setDataSource(videoPath);
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads a banner into layoutAdText. On load it applies the network's background, shows the
     * container and sets its height to 50 dp in pixels. On destroy it hides the container.
     */
    private void loadAd() {
        AdManager.getInstance().loadBanner(this, layoutAdText, new AdHandler() {
            @Override
            public void load(AdNetwork adNetwork) {
                AdBackgroundHelper.setBannerBackground(layoutAdText, adNetwork);
                layoutAdText.setVisibility(View.VISIBLE);
                int height = (int) DeviceUtils.dpToPx(CardHeight.HEIGHT_50DP.getHeight(), TextActivity.this);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutAdText.getLayoutParams();
                params.height = height;
                layoutAdText.setLayoutParams(params);
            }

            @Override
            public void destroy() {
                layoutAdText.setVisibility(View.GONE);
            }

            @Override
            public void show() {

            }

        }, uniqueKey);
    }

    // Advances the preview one frame every 33 ms (about 30 frames per second).
    private Runnable createPlaybackRunnable(Handler handler) {
        return new Runnable() {
            @Override
            public void run() {
                if (currentFrame < durationFrames && isPlaying) {
                    handler.postDelayed(this, 33);
                } else {
                    restartPlayback();
                }
                updateProgress();
                previewView.setFrame(currentFrame);
                currentFrame++;
            }
        };
    }

    /**
     * Moves only the seek bar and time label. The preview frame is not redrawn here. A start of
     * 2.5 seconds gives frame 75.
     */
    private void seekToText(DecorText decorSticker) {
        float seconds = decorSticker.getTimeStart();
        currentFrame = (int) (seconds * 30f);
        updateProgress();
    }

    /**
     * Only the first tick is posted here; each later tick is posted by the runnable itself.
     */
    private void startPlaybackTicker() {
        playbackHandler.postDelayed(createPlaybackRunnable(playbackHandler), 33);
    }

    /**
     * reset() is needed first, because the player must be idle before setDataSource can be called
     * again after a stop or an earlier prepare. The range logic matches prepareMediaPlayer. Audio
     * then seeks to startSecond * 1000 ms and loops, and the frame count restarts at 0 with
     * durationFrames refreshed. On IOException nothing past the failing call runs, so the flags
     * and the play icon stay as they were.
     */
    private void startPlayback() {
        mediaPlayer.reset();
        try {
            if (startSecond == -1 && endSecond == -1) {
                startSecond = 0;
                endSecond = (int) videoMaker.getTotalDuration() + 2;
            } else {
                if ((endSecond - startSecond) * 30 > videoMaker.getTotalFrames()) {
                    endSecond = videoMaker.getTotalFrames() / 30 + startSecond + 2;
                }
            }
            mediaPlayer.setVolume(SlideshowRenderer.defaultScale, SlideshowRenderer.defaultScale);
            mediaPlayer.setDataSource(videoPath);
            mediaPlayer.prepare();
            mediaPlayer.setLooping(true);
            mediaPlayer.seekTo(startSecond * 1000);
            isPlaying = true;
            isPaused = false;
            currentFrame = 0;
            durationFrames = videoMaker.getTotalFrames();
            mediaPlayer.start();
            startPlaybackTicker();
            mImgPlay.setImageResource(R.drawable.icon_pause);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Continues from the player's current position, unlike startPlayback, which resets and seeks
     * to the range start.
     */
    private void resumePlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(playbackVolume, playbackVolume);
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        }
        isPlaying = true;
        isPaused = false;
        startPlaybackTicker();
        mImgPlay.setImageResource(R.drawable.icon_pause);
    }

    /**
     * Leaves the MediaPlayer stopped, so it cannot start again until startPlayback resets and
     * prepares it. It also removes every pending tick.
     */
    private void stopPlayback() {
        currentFrame = 0;
        mediaPlayer.stop();
        playbackHandler.removeCallbacksAndMessages(null);
        isPlaying = false;
        isPaused = true;
        mImgPlay.setImageResource(R.drawable.icon_play);
    }

    private void restartPlayback() {
        stopPlayback();
        startPlayback();
    }

    /**
     * The add tile creates a placeholder text and reveals the editing panels. The play button
     * first hides editing and rebuilds the renderer's text list from textList, so the preview
     * shows current edits. Then it restarts from frame 0 when stopped, pauses and selects the
     * first text when playing, and resumes otherwise.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_add_text:
                addNewText();
                customTextView.categoryRecycler.setVisibility(View.VISIBLE);
                timeLineTrimView.setVisibility(View.VISIBLE);
                rlChooseText.setVisibility(View.VISIBLE);
                addTextLayout.setVisibility(View.GONE);
                break;
            case R.id.ln_play_video_sticker:
                if (isAnimating) return;
                clearSelection();
                setEditMode(false);
                resetVideoMaker();
                saveTexts();
                if (isPaused) {
                    restartPlayback();
                } else {
                    if (isPlaying) {
                        isPlaying = false;
                        pausePlayback();
                        if (textList != null && !textList.isEmpty()) {
                            selectText(0);
                        }
                    } else {
                        isPlaying = true;
                        resumePlayback();
                    }
                }
                break;

        }
    }

    /**
     * Replaces the renderer's decor texts with textList. When getDecorTexts returns null, only the
     * pending texts are cleared.
     */
    private void saveTexts() {
        videoMaker.clearPendingDecorTexts();
        if (videoMaker.getDecorTexts() != null) {
            videoMaker.getDecorTexts().clear();
            videoMaker.addDecorTexts(textList);
        }
    }

    /**
     * Only removes every text decor from the renderer; saveTexts adds textList back when playback
     * or saving needs it.
     */
    private void resetVideoMaker() {
        videoMaker.removeAllDecorTexts();
    }

    /**
     * When the interstitial is already loaded, a loading dialog shows for 800 ms before the
     * handler is registered; otherwise it is registered at once. The exit itself happens only when
     * AdManager calls the handler's show callback.
     */
    private void showAdThen(AdHandler adHandler) {
        if (AdManager.getInstance().isInterstitialFacebookLoaded()) {
            AlertDialog dialog = DialogUtils.showLoadingDialog(this);
            WorkQueue.getInstance().postDelayed(() -> showDialogAndAd(dialog, adHandler), 800);
        } else {
            AdManager.getInstance().setAdListener(adHandler);
        }
    }

    private void showDialogAndAd(AlertDialog dialog, AdHandler adHandler) {
        DialogUtils.dismissDialog(this, dialog);
        AdManager.getInstance().setAdListener(adHandler);
    }

    /**
     * The activity exits at once when offline, when AdTimer is running, or when the timer is
     * neither running nor expired. Only an expired timer routes the exit through an ad.
     */
    private void onSaveAndExit() {
        if (!DeviceUtils.isNetworkAvailable(this)) {
            exitWithResult();
            return;
        }
        if (AdTimer.getInstance().isRunning()) {
            exitWithResult();
        } else if (AdTimer.getInstance().isExpired()) {
            showAdThen(new AdHandler() {
                @Override
                public void load(AdNetwork adNetwork) {
                }

                @Override
                public void show() {
                    exitWithResult();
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
            exitWithResult();
        }
    }

    /**
     * Restarts AdTimer, so a save while it is running skips the ad path in onSaveAndExit. The
     * caller receives result code 107.
     */
    private void exitWithResult() {
        AdTimer.getInstance().start();
        setResult(107);
        finish();
    }


    /**
     * Loads ads for the PICK_IMAGE_CATEGORY placement, colors the second native ad's mainView,
     * then opens FontsManagerActivity with the font and pack storage directories and config keys.
     * Request code 128 is matched in onActivityResult.
     */
    private void openFontManager() {
        AdLoader.loadAds(this, AdPlacement.PICK_IMAGE_CATEGORY);
        int colorRes = DeviceUtils.getColor(this, R.color.color_background_ads_facebook);
        LinearLayout mainView = AdManager.getInstance().getNativeAdSecond().findViewById(R.id.mainView);
        mainView.setBackgroundColor(colorRes);
        Intent intent = new Intent(this, FontsManagerActivity.class);
        intent.putExtra("ONLY_ADMOB_SHOW", true);
        intent.putExtra("PATH_TO_SAVE_FONT", StoragePaths.fontsDir);
        intent.putExtra("PATH_TO_SAVE_ZIP", StoragePaths.packDir);
        intent.putExtra("KEY_FIREBASE_RELOAD_DATA", "VIDEO_MAKER_REQUEST_LIST_FONT_PACKS");
        intent.putExtra("FIREBASE_DEFAULT_ID", DefaultSettings.getDefaults());
        startActivityForResult(intent, 128);
    }

    /**
     * Any result for request 128, including a cancel, reloads the font list in customTextView, so
     * downloaded fonts become selectable.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 128) {
            customTextView.reloadFonts();
        }
    }

    /**
     * Both trim callbacks pass the moved handle's time, which applyTrimTime uses only for the
     * audio seek.
     */
    @Override
    public void onStartTimeChanged(float startTime) {
        applyTrimTime(startTime);
    }

    @Override
    public void onEndTimeChanged(float endTime) {
        applyTrimTime(endTime);
    }


    /**
     * Writes both timeline ends into the selected text and moves the seek bar to its start. The
     * media seek casts before it multiplies, so a handle at 3.7 seconds seeks to 3000 ms.
     */
    private void applyTrimTime(float startTime) {
        if (hasValidSelection()) {
            DecorText text = (DecorText) drawView.getDecor().get(selectedIndex);
            float timeStart = timeLineTrimView.getTimeStart();
            float timeEnd = timeLineTrimView.getTimeEnd();
            text.setTimeStart(timeStart);
            text.setTimeEnd(timeEnd);
            seekToText(text);
        }
        playheadFrame = (timeLineTrimView.getTimeStart() * 30);
        pauseVideoMaker();
        mediaPlayer.seekTo((int) startTime * 1000);
    }

    /**
     * stopPlayback must come before release, because a released MediaPlayer cannot be stopped.
     */
    @Override
    protected void onDestroy() {
        stopPlayback();
        mediaPlayer.release();
        AdManager.getInstance().destroyAds(uniqueKey);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pausePlayback();
    }

    @Override
    public void onTrimStart() {

    }

    @Override
    public void onTrimEnd() {

    }

    /**
     * Also guards against an index left past the end, for example selectedIndex 2 after a removal
     * leaves two decors.
     */
    private boolean hasValidSelection() {
        return selectedIndex != -1 && selectedIndex < drawView.getDecor().size();
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_text;
    }


    /**
     * The index parameter shadows the field of the same name. The dialog is pinned to the top left
     * at x 40 and y one fifth of the screen width, with a 60% dim. The text argument is replaced
     * before showing: the placeholder string becomes an empty field, any other decor text is shown
     * as is. OK with blank input shows a toast and keeps the dialog open; otherwise it updates the
     * decor, re-renders its bitmap and refreshes the chooser.
     */
    public void showInputTextDialog(String text, final int selectedIndex) {

        final Dialog dialogInputText = new Dialog(this);
        dialogInputText.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogInputText.setContentView(R.layout.dialogn_input_text);
        dialogInputText.setCancelable(false);
        dialogInputText.setCanceledOnTouchOutside(false);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.dimAmount = 0.6f;
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        lp.x = 40;
        lp.y = DisplayUtils.getScreenWidth(this) / 5;
        dialogInputText.getWindow().setAttributes(lp);

        final EditText edtText = dialogInputText.findViewById(R.id.edtText);
        TextView btnCancel = dialogInputText.findViewById(R.id.btnCancel);
        TextView btnOK = dialogInputText.findViewById(R.id.btnOK);
        edtText.setText(text);
        edtText.setSelectAllOnFocus(true);

        selectedText = (DecorText) drawView.getDecor().get(selectedIndex);
        if (selectedText.getText().equals(getString(R.string.text_your_text_here))) {
            edtText.setText("");
        } else {
            edtText.setText(selectedText.getText());
        }
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogInputText.dismiss();
            }
        });
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputText = edtText.getText().toString().trim();
                if (DeviceUtils.isEmpty(inputText)) {
                    ToastUtils.show(R.string.dialog_input_text_toast);
                } else {
                    selectedText = (DecorText) drawView.getDecor().get(selectedIndex);
                    selectedText.setText(inputText);
                    renderText(selectedText, selectedText.getTextFont());
                    drawView.selectDecor(selectedIndex);
                    textChooseAdapter.notifyDataSetChanged();
                    dialogInputText.dismiss();
                }
            }
        });
        dialogInputText.show();
        // These window changes are made after show(). Clearing the two focus flags and forcing
        // soft input visible makes the keyboard appear for the EditText.
        dialogInputText.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogInputText.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialogInputText.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Clears the renderer's texts, pauses, builds the placeholder bitmap, resets the timeline and
     * deselects every decor. The add itself is posted to the draw view. selectedIndex is set now,
     * before the posted add runs, to the decor count at this moment.
     */
    private void addNewText() {
        resetVideoMaker();
        pausePlayback();
        createTextBitmap(getResources().getString(R.string.text_your_text_here));
        drawView.setVisibility(View.VISIBLE);
        timeLineTrimView.setVisibility(View.VISIBLE);
        timeLineTrimView.reset();
        timeLineTrimView.setDuration(durationFrames / 30);
        deselectAllDecor();
        drawView.post(this::addTextDecor);
        selectedIndex = drawView.getDecorCount();
    }

    /**
     * The id comes from the clock in milliseconds, and the time range from the freshly reset
     * timeline. The decor is appended to textList, and the chooser scrolls to it. The animation
     * category is reset to 0 and the seek bar moves to the text's start.
     */
    private void addTextDecor() {
        DecorText sticker = drawView.addText(textBitmap, 0, inputText);
        sticker.setId(String.valueOf(System.currentTimeMillis()));
        sticker.setTimeStart((float) timeLineTrimView.getTimeStart());
        sticker.setTimeEnd((float) timeLineTrimView.getTimeEnd());
        sticker.setText(getResources().getString(R.string.text_your_text_here));
        sticker.setSelected(true);
        textList.add(sticker);
        textChooseAdapter.notifyDataSetChanged();
        chooseTextLayoutManager.scrollToPosition(textList.size() - 1);
        customTextView.setAnimationCategory(0);
        customTextView.setShadowText(sticker.getShadow());
        refreshPreview();
        seekToText(sticker);
    }

    /**
     * Draws white 72 px text in the default typeface with 40 px margins left and right and 20 px
     * top and bottom. Text bounds of 300x50 give a 380x90 bitmap with the baseline at 90 - 20 =
     * 70.
     */
    public void createTextBitmap(String text) {
        int startX = 40;
        int startY = 20;

        Paint textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(72f);
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));

        Rect rect = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), rect);

        textBitmap = Bitmap.createBitmap(rect.width() + 2 * startX, rect.height() + 2 * startY, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(textBitmap);
        canvas.drawText(text, startX, canvas.getHeight() - startY, textPaint);
    }

    /**
     * The size is textSize * scale, and the shadow radius is the shadow value with a 2,2 black
     * offset. The bitmap is the text bounds plus 80*scale wide and 40*scale tall, so scale 1.5
     * adds 120 and 60 px. The baseline sits 20*scale above the bottom. The result is stored on the
     * decor with its width and height.
     */
    public void renderText(DecorText text, TextFont stickerFont) {
        int xPaddingLeft = 40;
        int xPaddingRight = 80;
        int yPaddingBottom = 40;
        Paint textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(text.getTextSize() * text.getScale());
        textPaint.setColor(text.getTextColor());
        textPaint.setAntiAlias(true);
        textPaint.setShadowLayer(text.getShadow(), 2, 2, Color.BLACK);

        Typeface newTypeface = null;

        // Index 0 is the default typeface, bundled asset fonts come next, downloaded font files after them.
        try {
            if (text.getFontIndex() == 0) {
                newTypeface = Typeface.DEFAULT;
            } else {
                // An index at or past the number of files in the assets "font" folder means a
                // downloaded font file. With 12 asset fonts, index 12 loads from stickerFont's
                // file path. An empty path leaves newTypeface null, and Typeface.create(null,
                // style) then falls back to the default family.
                if (text.getFontIndex() >= getAssets().list("font").length) {
                    if (!TextUtils.isEmpty(stickerFont.getPath())) {
                        newTypeface = Typeface.createFromFile(stickerFont.getPath());
                    }
                } else {
                    AssetManager assetManager = getAssets();
                    if (assetManager != null && !TextUtils.isEmpty(stickerFont.getPath())) {
                        newTypeface = Typeface.createFromAsset(assetManager, stickerFont.getPath());
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Style values 0 to 3 pick normal, bold, italic and bold italic. Value 4 underlines, and
        // any other value strikes through, both keeping the normal typeface style.
        int style = 0;
        if (text.getTextStyle() == 0) {
            style = Typeface.NORMAL;
        } else if (text.getTextStyle() == 1) {
            style = Typeface.BOLD;
        } else if (text.getTextStyle() == 2) {
            style = Typeface.ITALIC;
        } else if (text.getTextStyle() == 3) {
            style = Typeface.BOLD_ITALIC;
        } else if (text.getTextStyle() == 4) {
            textPaint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
        } else {
            textPaint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        }
        textPaint.setTypeface(Typeface.create(newTypeface, style));

        Rect rect = new Rect();
        textPaint.getTextBounds(text.getText(), 0, text.getText().length(), rect);
        textBitmap = Bitmap.createBitmap(rect.width() + (int) (xPaddingRight * text.getScale()), rect.height() + (int) (yPaddingBottom * text.getScale()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(textBitmap);
        int offsetX = 0;
        // Align 0 gives a left offset of 40*scale, 1 gives no offset, and any other value gives
        // 80*scale.
        if (text.getAlign() == 0) {
            offsetX = (int) (xPaddingLeft * text.getScale());
        } else if (text.getAlign() == 1) {
            offsetX = 0;
        } else {
            offsetX = (int) (xPaddingRight * text.getScale());
        }
        canvas.drawText(text.getText(), offsetX, canvas.getHeight() - (20 * text.getScale()), textPaint);
        text.setBitmap(textBitmap);
        text.setWidth((float) textBitmap.getWidth());
        text.setHeight((float) textBitmap.getHeight());

    }

    /**
     * Each style handler follows the same pattern: change one field on the selected decor,
     * re-render its bitmap with renderText, then reselect it so the draw view shows the new
     * bitmap. Without a selection it shows a toast.
     */
    @Override
    public void onStrokeChanged(int style) {
        if (hasValidSelection()) {
            selectedText = (DecorText) drawView.getDecor().get(selectedIndex);
            selectedText.setTextStyle(style);
            renderText(selectedText, selectedText.getTextFont());
            drawView.selectDecor(selectedIndex);
        } else {
            showNoFocusToast();
        }
    }

    /**
     * Stores the value as the text's alignment, which renderText turns into a horizontal offset.
     */
    @Override
    public void onAlphaChanged(int i) {
        if (hasValidSelection()) {
            selectedText = (DecorText) drawView.getDecor().get(selectedIndex);
            selectedText.setAlign(i);
            renderText(selectedText, selectedText.getTextFont());
            drawView.selectDecor(selectedIndex);
        } else {
            showNoFocusToast();
        }
    }

    /**
     * Steps the shadow by one and clamps it to 0 through 10, so +1 at 10 stays 10. Any other value
     * just re-renders.
     */
    @Override
    public void onShadowChanged(int i) {
        if (hasValidSelection()) {
            selectedText = (DecorText) drawView.getDecor().get(selectedIndex);
            if (i == 1 && selectedText.getShadow() < 10) {
                selectedText.setShadow(selectedText.getShadow() + 1);
            } else if (i == -1 && selectedText.getShadow() > 0) {
                selectedText.setShadow(selectedText.getShadow() - 1);
            }
            renderText(selectedText, selectedText.getTextFont());
            drawView.selectDecor(selectedIndex);
        } else {
            showNoFocusToast();
        }
    }

    /**
     * This callback opens the font manager and resets nothing.
     */
    @Override
    public void onReset() {
        openFontManager();
    }

    /**
     * Stores the result of clone() for each decor so restoreBackup can put these objects back.
     */
    private void copyTexts(List<DecorText> original) {
        Logger.log("TextActivity1", "initTempDecorData");
        backupTexts = new ArrayList<>();
        for (DecorText o : original) {
            backupTexts.add((DecorText) o.clone());
        }
    }

    @Override
    public void onBackPressed() {
        restoreBackup();
        super.onBackPressed();
    }

    /**
     * The draw view and the renderer both receive the same backup objects, so later changes to one
     * show in the other.
     */
    private void restoreBackup() {
        videoMaker.clearCaches(false, true, true, true);
        drawView.getDecor().clear();
        videoMaker.getDecorTexts().clear();
        drawView.addDecors(backupTexts);
        videoMaker.addDecorTexts(backupTexts);
    }


    /**
     * Handles the animation choice. The position is stored on the selected text, then previewed by
     * applyAnimation, which needs a valid selection.
     */
    @Override
    public void onSizeChanged(int position) {
        animationType = position;
        if (hasValidSelection()) {
            selectedText = (DecorText) drawView.getDecor().get(selectedIndex);
            selectedText.setAnimationPosition(animationType);
        }
        if (hasValidSelection()) {
            applyAnimation(position);
        } else {
            showNoFocusToast();
        }
    }

    // Plays the chosen animation once (about two seconds) as a preview, then restores editing.
    void applyAnimation(int position) {
        // The selected text is taken out of the renderer and re-added with the new animation over
        // the timeline range, and the draw view is hidden so only rendered frames show. Positions
        // above 8 keep the current animation. Frames 0 through 60 play at 33 ms each, starting at
        // frame 0 whatever the text's start time.
        videoMaker.clearCaches(false, true, true, true);
        animationHandler.removeCallbacksAndMessages(null);

        animationFrame = 0;
        setDurationStickerVisible(false);
        drawView.setVisibility(View.INVISIBLE);
        selectedText = (DecorText) drawView.getDecor().get(selectedIndex);
        videoMaker.removeDecorText(selectedText);
        isAnimating = true;

        switch (position) {
            case 0:
                selectedText.setAnimation(AnimationType.NONE);
                break;
            case 1:
                selectedText.setAnimation(AnimationType.FLY);
                break;
            case 2:
                selectedText.setAnimation(AnimationType.FADE);
                break;
            case 3:
                selectedText.setAnimation(AnimationType.GROW);
                break;
            case 4:
                selectedText.setAnimation(AnimationType.FLIP_V);
                break;
            case 5:
                selectedText.setAnimation(AnimationType.FLIP_H);
                break;
            case 6:
                selectedText.setAnimation(AnimationType.LANDING);
                break;
            case 7:
                selectedText.setAnimation(AnimationType.ROTATION);
                break;
            case 8:
                selectedText.setAnimation(AnimationType.RANDOM_BAR);
                break;
        }
        videoMaker.addDecorTextAt(selectedText, timeLineTrimView.getTimeStart(), timeLineTrimView.getTimeEnd());
        animationHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                previewView.setFrame(animationFrame);
                animationFrame++;
                if (animationFrame <= 60) {
                    animationHandler.postDelayed(this, 33);
                } else {

                    // The end of the preview clears the renderer's texts again, shows editing,
                    // writes the timeline range back into the text, and clears isAnimating.
                    resetVideoMaker();
                    drawView.setVisibility(View.VISIBLE);
                    setDurationStickerVisible(true);
                    selectedText.setTimeStart((float) timeLineTrimView.getTimeStart());
                    selectedText.setTimeEnd(timeLineTrimView.getTimeEndf());
                    isAnimating = false;
                }
            }
        }, 33);

    }

    /**
     * Stores the font index, then wraps the font path in a new TextFont with the fixed name "Video
     * Maker" and the flag false, so renderText loads from that path.
     */
    @Override
    public void onFontSelected(int fontIndex, TextFont textFont) {
        if (hasValidSelection()) {
            selectedText = (DecorText) drawView.getDecor().get(selectedIndex);
            selectedText.setFontIndex(fontIndex);
            fontPath = textFont.getPath();
            TextFont font = new TextFont("Video Maker", false, fontPath);
            selectedText.setTextFont(font);
            renderText(selectedText, selectedText.getTextFont());
            drawView.selectDecor(selectedIndex);
        } else {
            showNoFocusToast();
        }
    }

    /**
     * Stores the value as the text color.
     */
    @Override
    public void onOutlineChanged(int i) {
        if (hasValidSelection()) {
            selectedText = (DecorText) drawView.getDecor().get(selectedIndex);
            selectedText.setTextColor(i);
            renderText(selectedText, selectedText.getTextFont());
            drawView.selectDecor(selectedIndex);
        } else {
            showNoFocusToast();
        }
    }

    private void showNoFocusToast() {
        ToastUtils.show(R.string.text_no_focus);
    }

    /**
     * Removes the textList entry at the same position as the draw view's removed decor. When none
     * are left, the editing panels are hidden and the add tile shows again.
     */
    @Override
    public void onItemRemoved(int position) {
        drawView.refresh();
        timeLineTrimView.setVisibility(View.INVISIBLE);
        textList.remove(position);
        textChooseAdapter.notifyDataSetChanged();
        if (drawView.getDecor().size() == 0) {
            customTextView.hideAllSections();
            chooseTextLayout.setVisibility(View.VISIBLE);
            addTextLayout.setVisibility(View.VISIBLE);
            customTextView.categoryRecycler.setVisibility(View.GONE);
            timeLineTrimView.setVisibility(View.GONE);
            rlChooseText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onEditDecorText(int position) {
        // The edit dialog opens only while the text tools panel is visible.
        if (customTextView.getVisibility() == View.VISIBLE) {
            showInputTextDialog(inputText, position);
        }
    }

    /**
     * Progress is a percentage, so progress 50 of 600 frames is frame 300. The audio position
     * wraps into the range: frame 300 is 10000 ms, and with start 0 and end 12 it stays 10000 %
     * 12000 + 0 = 10000. A player at or past endSecond jumps back to startSecond. Only a user drag
     * (b true) updates the label and seeks.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
        if (seekBar.getId() == R.id.seek_bar_sticker) {
            currentFrame = ((progress * durationFrames) / 100);
            if (mediaPlayer.getCurrentPosition() >= endSecond * 1000) {
                mediaPlayer.seekTo(startSecond * 1000);
            } else if (isPlaying && !mediaPlayer.isPlaying()) {
                mediaPlayer.seekTo((int) ((currentFrame * 1f / 30f * 1000f) % ((endSecond - startSecond) * 1000) + (startSecond * 1000)));
                mediaPlayer.start();
            }
            if (b) {
                float timeSecond = currentFrame / 30f;
                mTvTimeControl.setText(TimeFormatter.formatMinutesSeconds((int) timeSecond));
                mediaPlayer.seekTo((int) ((currentFrame * 1f / 30f * 1000f) % ((endSecond - startSecond) * 1000) + (startSecond * 1000)));
            }
        }
    }

    /**
     * A drag stops the ticker and audio and hides editing, so the playhead follows the finger.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        pauseVideoMaker();
        pausePlayback();
        setEditMode(false);
        clearSelection();
    }

    /**
     * The drag end resumes from the new position and pushes textList to the renderer, so the
     * preview shows the current texts.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        pauseVideoMaker();
        resumePlayback();

        saveTexts();
        clearSelection();
    }

    private void clearSelection() {
        selectedIndex = -1;
    }

    /**
     * Edit mode false hides the draw view with GONE and the timeline with INVISIBLE, and clears
     * every decor's selection flag.
     */
    private void setEditMode(boolean edit) {
        drawView.setVisibility(edit ? View.VISIBLE : View.GONE);
        setTimelineVisible(edit);
        deselectAllDecor();
    }

    /**
     * Ignores both arguments and redraws the current playhead frame.
     */
    @Override
    public void onItemTouched(int progress, int max) {
        pauseVideoMaker();
        previewView.setFrame(currentFrame);
    }

    /**
     * Only clears the renderer's preload cache, and does nothing before videoMaker is set.
     */
    private void pauseVideoMaker() {
        if (videoMaker != null) {
            videoMaker.clearPreloadCache();
        }
    }

    /**
     * The adapter keeps a reference to textList, so adds and removes show up after
     * notifyDataSetChanged.
     */
    private void setupChooseAdapter() {
        textChooseAdapter = new TextChooseAdapter(this, textList);
        chooseTextLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        rcChooseText.setLayoutManager(chooseTextLayoutManager);
        rcChooseText.setAdapter(textChooseAdapter);
        textChooseAdapter.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(int position) {
        if (!isAnimating) {
            selectText(position);
        }
    }

    /**
     * A stored end of 0 means the timeline's current end is used. Times are truncated to whole
     * seconds, so 1.9 becomes 1. The renderer's texts are cleared, leaving the draw layer to show
     * the texts while editing. An out-of-range position only resets the timeline duration.
     */
    private void selectText(int position) {
        timeLineTrimView.setDuration(durationFrames / 30);
        if (position >= 0 && position < textList.size()) {
            DecorText text = textList.get(position);
            timeLineTrimView.setSelectedRange((int) text.getTimeStart(), (int) (text.getTimeEnd() == 0 ? timeLineTrimView.getTimeEnd() : text.getTimeEnd()));
            drawView.selectDecor(position);
            setTimelineVisible(true);
            onDecorSelected(text);
            resetVideoMaker();
            selectTextAndRefresh(text);
            pauseVideoMaker();
            selectedIndex = position;
            textChooseAdapter.setSelectedItem(selectedIndex);
            customTextView.setAnimationCategory(text.getAnimationPosition());
            customTextView.setShadowText(text.getShadow());
        }
    }

    /**
     * Unlike stopPlayback it keeps currentFrame and the player's position, so resumePlayback
     * continues from here.
     */
    private void pausePlayback() {
        isPlaying = false;
        playbackHandler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
        mImgPlay.setImageResource(R.drawable.icon_play);
    }

    /**
     * Needs at least one decor in the draw view. The timeline range is applied 300 ms later
     * through the timeline view's postDelayed.
     */
    private void selectFirstText() {
        DecorText text = (DecorText) drawView.getDecor().get(0);
        timeLineTrimView.postDelayed(() -> applyTextTimeline(text), 300);
        drawView.selectDecor(0);
        onDecorSelected(text);
        pauseVideoMaker();
        selectedIndex = 0;
        textChooseAdapter.setSelectedItem(0);
        customTextView.setAnimationCategory(text.getAnimationPosition());
        customTextView.setShadowText(text.getShadow());
    }

    private void applyTextTimeline(DecorText text) {
        timeLineTrimView.setDuration(durationFrames / 30);
        timeLineTrimView.setSelectedRange((int) text.getTimeStart(), (int) (text.getTimeEnd() == 0 ? timeLineTrimView.getTimeEnd() : text.getTimeEnd()));
        timeLineTrimView.setVisibility(View.VISIBLE);
    }

    /**
     * Pauses a running preview, then shows the draw view on a later post.
     */
    public void onDecorSelected(Decor selectedDecor) {
        if (isPlaying) {
            isPlaying = false;
            pausePlayback();
        }
        drawView.post(this::showDrawView);
    }

    private void showDrawView() {
        drawView.setVisibility(View.VISIBLE);
    }

    /**
     * Each index is -1 when no decor is involved. When both are set, the old decor keeps the
     * timeline range and the new decor's range, shadow and animation are loaded. When there was no
     * old decor, only the new one is loaded. When nothing is now selected, the old decor keeps the
     * range, the timeline hides and the animation choice clears. The method returns early while
     * the renderer's getDecors() is null.
     */
    @Override
    public void onItemChanged(int momentLastDecor, int momentCurrentDecor) {
        if (videoMaker.getDecors() == null) {
            return;
        }
        if (momentLastDecor != -1 && momentCurrentDecor != -1) {
            setTimelineVisible(true);
            DecorText lastSticker = (DecorText) drawView.getDecor().get(momentLastDecor);
            lastSticker.setTimeRange(timeLineTrimView.getTimeStart(), timeLineTrimView.getTimeEnd());
            timeLineTrimView.setDuration(durationFrames / 30);

            DecorText newSticker = (DecorText) drawView.getDecor().get(momentCurrentDecor);
            timeLineTrimView.setSelectedRange((int) newSticker.getTimeStart(), (int) (newSticker.getTimeEnd() == 0 ? timeLineTrimView.getTimeEnd() : newSticker.getTimeEnd()));
            customTextView.setShadowText(newSticker.getShadow());
            customTextView.setAnimationCategory(newSticker.getAnimationPosition());
            seekToText(newSticker);
        } else if (momentLastDecor == -1) {
            setTimelineVisible(true);
            timeLineTrimView.setDuration(durationFrames / 30);
            DecorText newSticker = (DecorText) drawView.getDecor().get(momentCurrentDecor);
            timeLineTrimView.setSelectedRange((int) newSticker.getTimeStart(), (int) (newSticker.getTimeEnd() == 0 ? timeLineTrimView.getTimeEnd() : newSticker.getTimeEnd()));
            customTextView.setShadowText(newSticker.getShadow());
            customTextView.setAnimationCategory(newSticker.getAnimationPosition());
            seekToText(newSticker);
        } else {
            deselectAllDecor();
            setTimelineVisible(false);
            DecorText lastSticker = (DecorText) drawView.getDecor().get(momentLastDecor);
            lastSticker.setTimeRange(timeLineTrimView.getTimeStart(), timeLineTrimView.getTimeEnd());
            customTextView.setShadowText(lastSticker.getShadow());
            customTextView.clearAnimations();
        }
        selectedIndex = momentCurrentDecor;
        if (selectedIndex != -1) {
            textChooseAdapter.setSelectedItem(selectedIndex);
        }
        chooseTextLayoutManager.scrollToPosition(selectedIndex);
    }

    private void setTimelineVisible(boolean visible) {
        timeLineTrimView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Clears the selected flag on every decor in the draw view and refreshes the chooser list.
     */
    private void deselectAllDecor() {
        for (Decor decor1 : drawView.getDecor()) {
            decor1.setSelected(false);
        }
        textChooseAdapter.notifyDataSetChanged();
    }

    /**
     * Converts the playhead to a percentage, so frame 150 of 600 gives 25. The zero check avoids
     * dividing by zero before the frame count is known. The label shows whole seconds.
     */
    private void updateProgress() {
        if (durationFrames != 0) {
            mSeekBar.setProgress((currentFrame * 100) / durationFrames);
        }
        float timeSecond = currentFrame / 30f;
        mTvTimeControl.setText(TimeFormatter.formatMinutesSeconds((int) timeSecond));
    }

    /**
     * Switching to INVISIBLE and back to VISIBLE forces the preview view to redraw.
     */
    private void refreshPreview() {
        previewView.setVisibility(View.INVISIBLE);
        previewView.setVisibility(View.VISIBLE);
    }

    /**
     * Moves the seek bar to the text's start, then refreshes the preview on a later post.
     */
    private void selectTextAndRefresh(DecorText text) {
        seekToText(text);
        previewView.post(this::refreshPreview);
    }

    /**
     * The duration and play bar is hidden during the animation preview and shown again when it
     * ends.
     */
    private void setDurationStickerVisible(boolean visible) {
        llContainerDurationSticker.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }


}
