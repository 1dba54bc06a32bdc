/*
 * Renders a slideshow frame by frame onto an Android Canvas at 30 frames per second. Each slide is
 * decoded from its image path, center-cropped to a square, scaled and filtered, then drawn with a
 * per-image motion and transition; theme GIF frames, sticker decors and text decors are drawn on
 * top. One shared instance holds the image list with parallel lists of motion, transition and
 * filter types, plus sparse-array bitmap caches keyed by index. arrangeThemeGifs lays theme GIFs
 * out on the timeline, and their decoded frames are kept per whole second in preloadCache, which a
 * background AsyncTask fills one second ahead of drawing. Audio and video export go through the
 * VideoExporter built in setContext.
 */
package com.FenleVan.VideoMakerSlideshow.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.os.Handler;
import android.util.SparseArray;


import com.FenleVan.VideoMakerSlideshow.callback.MessageListener;
import com.FenleVan.VideoMakerSlideshow.config.StoragePaths;
import com.FenleVan.VideoMakerSlideshow.model.Decor;
import com.FenleVan.VideoMakerSlideshow.model.DecorText;
import com.FenleVan.VideoMakerSlideshow.model.LocalImage;
import com.FenleVan.VideoMakerSlideshow.model.theme_online.Gif;
import com.FenleVan.VideoMakerSlideshow.model.theme_online.ThemeOnline;
import com.FenleVan.VideoMakerSlideshow.util.Logger;
import com.FenleVan.VideoMakerSlideshow.render.BitmapCache.FilterType;
import com.FenleVan.VideoMakerSlideshow.render.BitmapCache.MotionType;
import com.FenleVan.VideoMakerSlideshow.render.BitmapCache.TransitionType;

import android.os.AsyncTask;
import io.realm.RealmList;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * One instance is shared through getInstance; reset drops it, so the next getInstance builds a
 * fresh one with empty lists and caches while the static fields keep their values.
 */
public class SlideshowRenderer {
    /**
     * Base canvas size in pixels; the drawing size is this times scaleX and scaleY. setOutputSize
     * divides by these, so they must be set before it is called.
     */
    public static int canvasWidth;
    public static int canvasHeight;

    /**
     * Static and set only by setOutputSize, which always gives both the same value, so the output
     * is square.
     */
    private static int viewWidth, viewHeight;
    private static SlideshowRenderer instance;

    /**
     * Static, so it outlives reset of the instance except that reset puts it back to 5;
     * setDuration stores the requested visible seconds plus 0.5 here.
     */
    public static float secondsPerImage = 5.0f;
    public static float defaultScale = 0.9f;

    private String tag = "VideoMaker1";
    private File audioFile;
    private boolean makingVideo;
    private int audioStart;
    private int audioEnd;

    /**
     * Ratio of output size to canvas size, 1 until setOutputSize; used for the drawing size and
     * passed into every decor matrix.
     */
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;

    private boolean running = true;
    private boolean enabled = true;

    private MessageListener progressListener;

    private MotionEffect motionAnimator;
    private TransitionRenderer effectRenderer;
    private DecorAnimator decorRenderer;
    private FilterApplier bitmapEffector;
    private ThemeUtils bitmapLoader;

    /**
     * images, motionTypes, transitionTypes and filterTypes are parallel lists indexed by image
     * position; setImages appends to all four, while randomizeMotions and setTransition rebuild
     * only the motion and transition lists.
     */
    private List<LocalImage> images;
    private List<MotionType> motionTypes;
    private List<TransitionType> transitionTypes;
    private List<FilterType> filterTypes;
    /**
     * Decoded, cropped, view-sized and filtered slide bitmaps keyed by image index; drawImages
     * recycles entries more than three positions behind the image being drawn.
     */
    private SparseArray<Bitmap> imageCache;
    private final SparseArray<Bitmap> imageCacheUnused;

    /**
     * Keyed by position in decors and decorTexts, so removing an item shifts the keys;
     * removeSelected clears these caches for that reason.
     */
    private SparseArray<Bitmap> decorCache;
    private SparseArray<Bitmap> decorTextCache;

    private List<Decor> decors, pendingDecors;
    private List<DecorText> decorTexts, pendingDecorTexts;
    private Paint paint, textPaint;
    /**
     * Raw list that may hold both Decor and DecorText objects; removeSelected sorts them by type.
     */
    private List selectedItems;
    private Random random;
    /**
     * Motion matrix kept from the image drawn near its end; drawImages passes it to
     * renderTransition together with the current image's matrix.
     */
    private Matrix matrix;

    /**
     * At most one preload task is referenced; a new second cancels the running one before starting
     * another.
     */
    private AsyncTask loadTask;
    private VideoExporter exporter;
    private ThemeOnline themeOnline;

    private Context context;
    private List<Bitmap> themeBitmaps;

    private float themeIntroDuration = 0f;
    private float themeOutroDuration = 0f;

    /**
     * Snapshot of the theme's own GIF list, taken when a different theme is first arranged.
     * arrangeThemeGifs replaces the theme's list with its expanded result, so each later
     * arrangement starts again from this snapshot instead of from the already expanded list.
     */
    private ThemeOnline arrangedTheme;
    private List<Gif> baseGifs;

    /**
     * Key is a whole second of playback, value is the decoded theme frames for that second. The
     * background task writes it, so every access synchronizes on the map itself.
     */
    private final SparseArray<List<Bitmap>> preloadCache;
    /**
     * lastSecond makes preloadFrames act once per second; lastFrameIndex and lastBitmap let
     * drawThemeGifs redraw the same GIF frame without touching the list again.
     */
    private int lastSecond = -1;
    private int lastFrameIndex = -1;
    private Bitmap lastBitmap = null;

    /**
     * MotionEffect and TransitionRenderer receive this instance; every list and cache starts
     * empty.
     */
    private SlideshowRenderer() {
        lansatix.util.Logger.log(tag, "VideoMaker INIT >>>");
        motionAnimator = new MotionEffect(this);
        effectRenderer = new TransitionRenderer(this);
        decorRenderer = new DecorAnimator();
        bitmapEffector = new FilterApplier();
        bitmapLoader = new ThemeUtils();
        images = new ArrayList<>();
        motionTypes = new ArrayList<>();
        transitionTypes = new ArrayList<>();
        decorTexts = new ArrayList<>();
        filterTypes = new ArrayList<>();
        themeBitmaps = new ArrayList<>();
        imageCache = new SparseArray<>();
        imageCacheUnused = new SparseArray<>();
        decorCache = new SparseArray<>();
        decorTextCache = new SparseArray<>();
        decors = new ArrayList<>();
        pendingDecors = new ArrayList<>();
        pendingDecorTexts = new ArrayList<>();
        preloadCache = new SparseArray<>();
        paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        textPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        selectedItems = new ArrayList<>();
        random = new Random();
        matrix = new Matrix();

    }

    /**
     * Returned by getOutputPath when no audio path has been set.
     */
    public static String getDefaultMusicPath() {
        return StoragePaths.audioDir + "Bemylife.mp3";
    }

    /**
     * Width and height both take size. Example: canvas 1080x1080 and size 540 give scaleX = scaleY
     * = 0.5, so drawFrame draws at 540x540.
     */
    public void setOutputSize(int size) {
        viewWidth = size;
        viewHeight = size;
        scaleX = viewWidth * 1.0f / (canvasWidth);
        scaleY = viewHeight * 1.0f / (canvasHeight);
    }

    int getViewWidth() {
        return viewWidth;
    }

    int getViewHeight() {
        return viewHeight;
    }

    /**
     * Lazily creates the instance on first call, with no locking.
     */
    public static SlideshowRenderer getInstance() {
        if (instance == null) {
            instance = new SlideshowRenderer();
        }
        return instance;
    }

    /**
     * Walks backwards so removing entries from selectedItems does not skip any; each item is
     * removed from decorTexts or decors by type. An empty selection returns at once; otherwise
     * every image gets a new random motion and transition and all caches, including preloaded
     * theme frames, are cleared.
     */
    public void removeSelected() {
        if (selectedItems == null || selectedItems.size() == 0) return;
        for (int i = selectedItems.size() - 1; i >= 0; i--) {
            Object selectedItem = selectedItems.get(i);
            if (selectedItem instanceof DecorText) {
                DecorText decor = (DecorText) selectedItem;
                decorTexts.remove(decor);
            } else if (selectedItem instanceof Decor) {
                Decor decorText = (Decor) selectedItem;
                decors.remove(decorText);
            }
            selectedItems.remove(selectedItem);
        }
        randomizeMotions();
        clearCaches(true, true, true, true);

    }


    public void setContext(Context context) {
        this.context = context;
        // The exporter captures audioFile and progressListener as they are at this moment, so
        // those should be set before this call.
        exporter = new VideoExporter(context, audioFile, progressListener);
    }

    /**
     * A null theme also empties themeBitmaps; a non-null theme is only laid out on the timeline by
     * prepareFrames(true) or setDuration.
     */
    public void setTheme(ThemeOnline theme) {
        this.themeOnline = theme;
        if (theme == null) {
            themeBitmaps.clear();
        }
    }

    public List<Decor> getDecors() {
        return decors;
    }

    public List<DecorText> getDecorTexts() {
        return decorTexts;
    }

    public void addDecors(List<Decor> decors) {
        this.decors.addAll(decors);
    }

    public void addDecorTexts(List<DecorText> decorTexts) {
        this.decorTexts.addAll(decorTexts);
    }

    /**
     * Lays theme GIFs on the timeline and writes the result back into the theme as intro GIFs,
     * then middle GIFs, then outro GIFs. Middle GIFs are chained from the end of the intro and
     * repeated until the chain would pass getThemeContentDuration; the GIF that would pass it is
     * cut to end there.
     */
    private void arrangeThemeGifs() {
        if (themeOnline == null) return;
        if (arrangedTheme != themeOnline || baseGifs == null) {
            arrangedTheme = themeOnline;
            baseGifs = new ArrayList<>(themeOnline.getGifs());
        }
        List<Gif> gifs = baseGifs;
        List<Gif> noIntroNoOutroGifs = new ArrayList<>();
        RealmList<Gif> resultGifs = new RealmList<>();
        List<Gif> introGifs = new ArrayList<>();
        List<Gif> mainGifs = new ArrayList<>();
        List<Gif> outroGifs = new ArrayList<>();
        // Reset before the loop so getThemeContentDuration, called after it, uses this theme's
        // outro length and not one from a previous pass.
        themeIntroDuration = 0;
        themeOutroDuration = 0;
        for (int i = 0; i < gifs.size(); i++) {
            Gif gif = gifs.get(i);
            // Example: a 60-frame GIF lasting 2 s gets fps 30.
            gif.setFps(gif.getSize() / gif.getDuration());
            // Start gifs are placed first, end gifs last and middle gifs are repeated in between.
            // With several start or end GIFs, the last one sets the intro or outro duration.
            if (gif.getType() == Gif.TYPE_START) {
                themeIntroDuration = gifs.get(i).getDuration(); // get intro duration
                gif.setStartAt(0);
                gif.setEndAt(themeIntroDuration);
                introGifs.add(gif);

            }
            if (gif.getType() == Gif.TYPE_END) {
                themeOutroDuration = gifs.get(i).getDuration(); // get outro duration
                // Example: total 13.5 s and an outro of 1.5 s place the end GIF at 12 to 13.5 s.
                gif.setStartAt(getTotalDuration() - themeOutroDuration);
                gif.setEndAt(getTotalDuration());
                outroGifs.add(gif);
            }
            if (gif.getType() == Gif.TYPE_MIDDLE) {
                mainGifs.add(gif);
            }
        }
        // The first pass reuses the original middle GIF objects; the extra passes below use new
        // Gif objects so each slot keeps its own start and end times.
        List<Gif> repeatedGifs = new ArrayList<>(mainGifs);
        // Number of extra passes, the truncated count of full middle sequences that fit between
        // intro end and content end. Example: content 12 s, intro 2 s, middle GIFs totalling 3 s
        // give (12 - 2) / 3 = 3.33, so round is 3.
        int j = 0, round = (int) ((getThemeContentDuration() - getThemeIntroDuration()) / getTotalEffectDuration());
        for (int i = 0; i < mainGifs.size(); i++) {
            if (j == round) break;
            // A copy carries size, duration, type and urls; its start, end and fps are set in the
            // chaining loop below.
            Gif gif = new Gif();
            gif.setSize(mainGifs.get(i).getSize());
            gif.setDuration(mainGifs.get(i).getDuration());
            gif.setType(Gif.TYPE_MIDDLE);
            gif.setUrls(mainGifs.get(i).getUrls());
            repeatedGifs.add(gif);
            // Setting i to -1 restarts the inner pass over mainGifs, and j counts finished passes
            // until it reaches round.
            if (i == mainGifs.size() - 1) {
                i = -1;
                j++;
            }
        }

        // Each GIF starts where the previous one ended. Example: intro 2 s and one 3 s middle GIF
        // give 2-5, 5-8, 8-11; the next would end at 14 past a content end of 12, so it runs
        // 11-12, and the list up to and including it is kept.
        for (int i = 0; i < repeatedGifs.size(); i++) {
            Gif gif = repeatedGifs.get(i);
            if (i == 0) {
                gif.setStartAt(themeIntroDuration);
                Logger.info("TAG___1234 ", "DurationStartTheme: " + themeIntroDuration);
            } else {
                if (repeatedGifs.get(i - 1).getEndAt() + gif.getDuration() > getThemeContentDuration()) {
                    Logger.info("TAG___1234 ", "Temp: " + repeatedGifs.get(i - 1).getEndAt() + "total run: " + getThemeContentDuration() + " total: " + getTotalDuration() + i);
                    gif.setStartAt(repeatedGifs.get(i - 1).getEndAt());
                    gif.setEndAt(getThemeContentDuration());
                    gif.setFps(gif.getSize() / gif.getDuration());
                    noIntroNoOutroGifs.addAll(repeatedGifs.subList(0, i + 1));
                    break;
                }
                gif.setStartAt(repeatedGifs.get(i - 1).getEndAt());
                Logger.info("TAG___1234 ", "DurationStartTheme: " + repeatedGifs.get(i - 1).getEndAt());
            }
            gif.setEndAt(gif.getStartAt() + gif.getDuration());
            gif.setFps(gif.getSize() / gif.getDuration());
            Logger.info("TAG___1234 ", "DurationEndTheme: " + (gif.getStartAt() + gif.getDuration()));
        }
        resultGifs.addAll(introGifs);
        resultGifs.addAll(noIntroNoOutroGifs);
        resultGifs.addAll(outroGifs);
        if (themeOnline != null) {
            themeOnline.setGifs(resultGifs);
        }
    }

    /**
     * Length in seconds of one pass through the middle GIFs, summed from the unexpanded snapshot
     * so repeated copies are not counted; it is the divisor for the number of passes in
     * arrangeThemeGifs.
     */
    private float getTotalEffectDuration() {
        if (themeOnline == null) return 0;
        float sum = 0;
        List<Gif> gifs = baseGifs;
        for (int i = 0; i < gifs.size(); i++) {
            if (gifs.get(i).getType() == Gif.TYPE_MIDDLE) sum += gifs.get(i).getDuration();
        }
        return sum;
    }

    /**
     * Draws every GIF active at this frame from the per-second frame list, stretched over the
     * whole view. Each frame shown replaces and recycles the one before it in the list, so every
     * decoded bitmap is freed right after use.
     */
    private void drawThemeGifs(Canvas canvas, int frameIndex, int viewWidth, int viewHeight) {
        if (themeOnline == null)
            return;

        // Runs first so the frames for the next second start decoding while this second is drawn.
        preloadFrames(themeOnline, frameIndex, viewWidth, viewHeight);
        List<Gif> gifs;
        if (themeOnline != null) gifs = themeOnline.getGifs();
        else gifs = new ArrayList<>();
        for (int i = 0, gifsSize = gifs.size(); i < gifsSize; i++) {
            Gif gif = gifs.get(i);
            if (gif == null) continue;
            if (!isGifActive(gif, frameIndex)) continue;
            float durationPerGif = gif.getDuration();
            // Example: frame 75 is second 2; a GIF with fps 12 gives index (75 % 30) * 12 / 30 =
            // 15 * 12 / 30 = 6 within that second.
            int currentSecond = frameIndex / 30;
            int framePerSecond = (int) (gif.getSize() / durationPerGif);
            int currentFrameWithinSecond = frameIndex % 30 * framePerSecond / 30;
            Logger.error("MEMORY_", ">> SECOND: " + currentSecond);

            List<Bitmap> bitmaps;
            synchronized (preloadCache) {
                bitmaps = preloadCache.get(currentSecond);
            }
            if (bitmaps != null && currentFrameWithinSecond < bitmaps.size()) {
                Bitmap bitmapGif;
                // Consecutive video frames that map to the same GIF frame reuse lastBitmap,
                // because the index only moves every 30 / fps frames.
                if (lastFrameIndex != -1 && lastFrameIndex == currentFrameWithinSecond) {
                    bitmapGif = lastBitmap;
                    Logger.error("MEMORY_", "Keep bitmap: " + currentFrameWithinSecond);
                } else {
                    // The previous entry is recycled and replaced by null in the list, so a later
                    // lookup of that index gets null and draws nothing.
                    if (currentFrameWithinSecond != 0) {
                        Logger.error("MEMORY_", "RELEASE Bitmap: " + (currentFrameWithinSecond - 1));
                        Bitmap recycleBitmap = bitmaps.get(currentFrameWithinSecond - 1);
                        if (recycleBitmap != null) {
                            recycleBitmap.recycle();
                            recycleBitmap = null;
                            bitmaps.set(currentFrameWithinSecond - 1, recycleBitmap);
                        }
                    }
                    bitmapGif = bitmaps.get(currentFrameWithinSecond);
                    lastBitmap = bitmapGif;
                }
                Logger.error("MEMORY_", "INDEX:" + currentFrameWithinSecond);
                if (bitmapGif != null && !bitmapGif.isRecycled()) {
                    canvas.drawBitmap(bitmapGif, new Rect(0, 0, bitmapGif.getWidth(), bitmapGif.getHeight()), new Rect(0, 0, viewWidth, viewHeight), null);
                }
                lastFrameIndex = currentFrameWithinSecond;

            }
            // Drawing stops after an end GIF, so GIFs listed after it are skipped for this frame.
            if (gif.getType() == Gif.TYPE_END)
                return;
        }

    }

    /**
     * Optionally re-lays the theme GIFs, then empties the preload cache and decodes second 0
     * synchronously at output size. preloadFrames only ever loads the second after the current
     * one, so second 0 must be loaded here; an empty result leaves key 0 unset.
     */
    public void prepareFrames(boolean shouldArrange) {
        if (shouldArrange) arrangeThemeGifs();
        clearPreloadCache();
        if (themeOnline == null) return;
        synchronized (preloadCache) {
            List<Bitmap> bitmaps = bitmapLoader.loadGifFrames(themeOnline, 0, (int) (canvasWidth * scaleX), (int) (canvasHeight * scaleY),false);
            if (bitmaps.size() != 0)
                preloadCache.put(0, bitmaps);
        }
    }

    /**
     * Called every frame but acts once per whole second: it frees the previous second's frames and
     * starts a background task that decodes the frames needed for the next second.
     */
    private void preloadFrames(final ThemeOnline themeOnline, final int frameIndex, final int viewWidth, final int viewHeight) {
        // Truncates to whole seconds: frame 75 is 2.5 s, (int) 25.0 / 10 = 2.
        final int second = (int) (frameToSeconds(frameIndex) * 10f) / 10;
        if (second < 0 || second == lastSecond) return;
        lastSecond = second;
        // Example: with a total of 13.5 s, second 12 still loads second 13, while second 13
        // returns because 14 >= 13.5.
        if (second + 1 >= getTotalDuration()) return;
        synchronized (preloadCache) {
            // Already loaded, so the previous second is not freed either.
            if (preloadCache.get(second + 1) != null) return;
            // The second before the current one is no longer drawn, so its bitmaps are recycled
            // and its key removed.
            if (preloadCache.get(second - 1) != null) {
                List<Bitmap> bitmaps = preloadCache.get(second - 1);
                for (int i = 0; i < bitmaps.size(); i++) {
                    Bitmap bitmap = bitmaps.get(i);
                    if (bitmap != null) bitmap.recycle();
                }
                preloadCache.remove(second - 1);
                lastFrameIndex = -1; // the bitmap last shown was in that list
            }
        }
        // cancel(true) also interrupts the thread; the task checks isCancelled between decodes and
        // before storing its list.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
            loadTask = null;
            Logger.error("MEMORY_U", " THREAD STILL RUNNING >> CANCEL THREAD");
        }
        loadTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                List<Bitmap> frames;
                frames = new ArrayList<>();
                List<Gif> gifs = themeOnline.getGifs();
                List<Gif> tempPreloadGifs = new ArrayList<>();

                for (int g = 0, gifsSize = gifs.size(); g < gifsSize; g++) {
                    if (isCancelled()) return null;
                    Gif gif = gifs.get(g);
                    // Picks GIFs whose truncated start is at or before the next second and whose
                    // end is after it.
                    int timeGifShouldPreload = (int) (gif.getStartAt() * 10f) / 10;
                    if (timeGifShouldPreload <= second + 1 && second + 1 < gif.getEndAt()) {
                        tempPreloadGifs.add(gif);
                    }
                }
                for (int t = 0, tempPreloadGifsSize = tempPreloadGifs.size(); t < tempPreloadGifsSize; t++) {
                    if (isCancelled()) return null;
                    Gif gif = tempPreloadGifs.get(t);
                    int index = 0;
                    // First frame index for the next second. Example: a GIF starting at 2.0 s with
                    // fps 12 and next second 4 gives index (4 - 2) * 12 = 24 and, unless it ends
                    // within that second, to = 36, so 12 frames are decoded.
                    if (gif.getStartAt() < second + 1) {
                        index = (int) (((second + 1) - gif.getStartAt()) * gif.getFps());
                    }
                    int to;
                    // A GIF ending within the next second is decoded up to its last path index
                    // instead of a full second of frames.
                    if (gif.getEndAt() < second + 1 + 1) {
                        to = gif.getPaths().size() - 1;
                    } else {
                        to = index + gif.getFps();
                    }
                    for (int i = index; i < to; i++) {
                        if (isCancelled()) return null;
                        Bitmap bitmap = ThemeUtils.decodeSampledBitmap(StoragePaths.extractDir + "/" + gif.getPaths().get(i), viewWidth, viewHeight);
                        if (bitmap != null)
                            frames.add(bitmap);
                    }
                }

                // An empty or cancelled result stores nothing, so drawThemeGifs finds no list for
                // that second and draws no theme frame.
                if (isCancelled() || frames.size() == 0) return null;
                synchronized (preloadCache) {
                    preloadCache.put(second + 1, frames);
                }
                return null;
            }


        };
        loadTask.execute(new Void[0]);
    }

    public void clearPreloadCache() {
        // The task is cancelled before clearing, and it checks isCancelled before putting its list
        // into the cache.
        cancelPreloadTask();
        if (preloadCache != null && preloadCache.size() > 0) {
            for (int j = 0; j < preloadCache.size(); j++) {
                List<Bitmap> bitmaps = preloadCache.get(j);
                if (bitmaps != null) {
                    for (int i = 0; i < bitmaps.size(); i++) {
                        Bitmap bitmap = bitmaps.get(i);
                        if (bitmap != null) bitmap.recycle();
                    }
                }
            }
            preloadCache.clear();
        }
        // Playback starts over: the bitmap last shown is recycled and every second loads again.
        lastFrameIndex = -1;
        lastSecond = -1;
    }

    /**
     * Stops theme preloading and drops decoded slides and decors, so they are decoded again at the
     * next view size.
     */
    public void pausePreview() {
        cancelPreloadTask();
        clearCaches(true, true, false, false);
    }

    /** Puts every image back to FilterType NONE. */
    public void resetEffects() {
        Collections.fill(filterTypes, FilterType.NONE);
        clearCaches(true, false, false, false);
    }

    /**
     * Cancels a task that is pending or running; a finished task is left referenced.
     */
    public void cancelPreloadTask() {
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    public void setAudioPath(String path) {
        this.audioFile = new File(path);
    }

    /**
     * Appends to the current images. Each new image gets a random motion from all values, a random
     * transition from every value except the first (nextInt(length - 1) + 1 gives 1 to length - 1)
     * and FilterType NONE.
     */
    public void setImages(List<LocalImage> images) {
        for (int i = 0; i < images.size(); i++) {
            this.images.add(images.get(i));
            motionTypes.add(MotionType.values()[random.nextInt(MotionType.values().length)]);
            transitionTypes.add(TransitionType.values()[random.nextInt(TransitionType.values().length - 1) + 1]);
            filterTypes.add(FilterType.NONE);
        }
    }

    public void addDecor(Decor decorRes) {
        decors.add(decorRes);
    }

    /**
     * Rebuilds motion and transition for every image, both chosen from every value except the
     * first; filter types are left as they are.
     */
    public void randomizeMotions() {
        transitionTypes.clear();
        motionTypes.clear();
        int count = images != null ? images.size() : 0;
        for (int i = 0; i < count; i++) {
            motionTypes.add(MotionType.values()[random.nextInt(MotionType.values().length - 1) + 1]);
            transitionTypes.add(TransitionType.values()[random.nextInt(TransitionType.values().length - 1) + 1]);
        }
    }

    /**
     * Gives every image the same transition; motions are random from every value except the first,
     * or the first value for all when withRandomMotion is false.
     */
    public void setTransition(TransitionType type, boolean withRandomMotion) {
        int count = images != null ? images.size() : 0;
        motionTypes.clear();
        transitionTypes.clear();
        if (withRandomMotion) {
            for (int i = 0; i < count; i++) {
                motionTypes.add(MotionType.values()[random.nextInt(MotionType.values().length - 1) + 1]);
                transitionTypes.add(type);
            }
        } else {
            for (int i = 0; i < count; i++) {
                motionTypes.add(MotionType.values()[0]);
                transitionTypes.add(type);
            }
        }
    }

    /**
     * Returns null when the index is out of range or the image or its path is null. Decodes at
     * canvas size, center-crops a square of the shorter side and scales it to the view size.
     * Example: 1080x1920 is cropped at y = 420 to 1080x1080.
     */
    private Bitmap loadImageBitmap(int index, int viewWidth, int viewHeight) {
        if (index >= images.size()) {
            return null;
        }
        Bitmap bitmap;
        if (images.get(index) == null) return null;
        if (images.get(index).getPath() == null) return null;
        bitmap = decodeScaledBitmap(images.get(index).getPath(), canvasWidth, canvasHeight);
        // When an image after the first fails to decode, the previous image's file is used in its
        // slot.
        if (index != 0 && bitmap == null) {
            bitmap = decodeScaledBitmap(images.get(index - 1).getPath(), canvasWidth, canvasHeight);
        }
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Bitmap resultBitmap;
            if (width <= height) {
                resultBitmap = Bitmap.createBitmap(bitmap, 0, (height - width) / 2, width, width);
            } else {
                resultBitmap = Bitmap.createBitmap(bitmap, (width - height) / 2, 0, height, height);
            }
            Bitmap scaledResultBitmap = Bitmap.createScaledBitmap(resultBitmap, viewWidth, viewHeight, true);

            return scaledResultBitmap;
        }
        return null;
    }

    /**
     * Two passes: the first reads only the dimensions to pick a sample size, the second decodes
     * for real. The image is then rotated to match its EXIF orientation.
     */
    private static Bitmap decodeScaledBitmap(String path, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth,
                reqHeight);
        options.inJustDecodeBounds = false;
        Matrix matrix = new Matrix();
        int orientation = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            // Standard EXIF orientation values 3, 6 and 8 map to 180, 90 and 270 degrees; anything
            // else, and an IOException while reading, leaves the image unrotated.
            int imageOrientation = exif.getAttributeInt("Orientation", 1);

            switch(imageOrientation) {
                case 3:
                    orientation = 180;
                    break;
                case 6:
                    orientation = 90;
                    break;
                case 8:
                    orientation = 270;
                    break;
                default:
                    orientation = 0;
                    break;
            }
            matrix.setRotate(orientation);
        } catch (IOException e) {
            e.printStackTrace();
        }
        final Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (orientation == 0) {
            return bitmap;
        } else {
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }

    }

    /**
     * Returns 1 unless the source is larger than the request in some dimension; otherwise the
     * smaller of the rounded height and width ratios. Example: 4000x3000 for 1080x1080 gives
     * min(round(2.78), round(3.70)) = 3.
     */
    private static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = Math.round((float) height / (float) reqHeight);
            final int halfWidth = Math.round((float) width / (float) reqWidth);

            inSampleSize = Math.min(halfHeight, halfWidth);
        }

        return inSampleSize;
    }

    /**
     * Decodes the source file again rather than reading the cache, so a filter always starts from
     * the unfiltered image. Only when decoding succeeds are the filter type recorded and the cache
     * entry replaced with the filtered copy.
     */
    public void setFilter(int index, FilterType type) {
        Bitmap bitmap;
        bitmap = loadImageBitmap(index, (int) (canvasWidth * scaleX), (int) (canvasHeight * scaleX));

        if (bitmap != null) {
            Bitmap newBitmap = bitmapEffector.applyFilter(context, bitmap, type);
            filterTypes.set(index, type);
            imageCache.remove(index);
            imageCache.put(index, newBitmap);

        }
    }

    public List<FilterType> getFilterTypes() {
        return filterTypes;
    }

    /**
     * Position of the image's filter in FilterType.values(), or 0 when no value matches.
     */
    public int getFilterIndex(int imageIndex) {
        FilterType type = filterTypes.get(imageIndex);
        FilterType[] allTypes = FilterType.values();
        for (int i = 0; i < allTypes.length; i++) {
            if (allTypes[i] == type) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Reads imageCache at frameIndex - 1, with 0 mapping to entry 0; returns null when that entry
     * is not cached.
     */
    Bitmap getFrameBitmap(int frameIndex) {
        Bitmap bitmap = frameIndex == 0 ? imageCache.get(0) : imageCache.get(frameIndex - 1);
        return bitmap;
    }

    /**
     * Decodes at view size only when the slot is empty. A failed decode stores null, so the next
     * frame tries again.
     */
    private void loadDecorBitmap(int index, Decor decor, int viewWidth, int viewHeight) {
        Bitmap bitmapFirst;
        if (decorCache.get(index) == null) {
            bitmapFirst = decodeScaledBitmap(decor.getPath(), viewWidth, viewHeight);
            decorCache.put(index, bitmapFirst);
            int newIndex = index + 1;
            if (newIndex < decors.size()) {
                // The next decor is prefetched right away, as with images.
                loadDecorBitmapSync(newIndex, viewWidth, viewHeight);
            }
        }
    }

    private void loadDecorBitmapSync(int index, int viewWidth, int viewHeight) {
        Bitmap bitmap;
        if (decorCache.get(index) == null) {
            bitmap = decodeScaledBitmap(decors.get(index).getPath(), viewWidth, viewHeight);
            decorCache.put(index, bitmap);
        }
    }

    /**
     * Same scheme as loadDecorBitmap, using decorTexts and decorTextCache.
     */
    private void loadDecorTextBitmap(int index, DecorText decorText, int viewWidth, int viewHeight) {
        Bitmap bitmapFirst;
        if (decorTextCache.get(index) == null) {
            bitmapFirst = decodeScaledBitmap(decorText.getPath(), viewWidth, viewHeight);
            decorTextCache.put(index, bitmapFirst);
            int newIndex = index + 1;
            if (newIndex < decorTexts.size()) {
                loadDecorTextBitmapSync(newIndex, viewWidth, viewHeight);
            }
        }
    }

    private void loadDecorTextBitmapSync(int index, int viewWidth, int viewHeight) {
        Bitmap bitmap;
        if (decorTextCache.get(index) == null) {
            bitmap = decodeScaledBitmap(decorTexts.get(index).getPath(), viewWidth, viewHeight);
            decorTextCache.put(index, bitmap);
        }
    }

    /**
     * setFilter decodes again and replaces the entry just stored with the filtered copy, even for
     * FilterType NONE.
     */
    private void loadImageBitmapAt(int index, int viewWidth, int viewHeight) {
        Bitmap bitmapFirst;
        if (imageCache.get(index) == null) {
            bitmapFirst = loadImageBitmap(index, viewWidth, viewHeight);
            imageCache.put(index, bitmapFirst);
            setFilter(index, filterTypes.get(index));
            int newIndex = index + 1;
            if (newIndex < images.size()) {
                // The next image is decoded right away, so it is ready when its slot
                // becomes visible.
                loadImageBitmapSync(newIndex, viewWidth, viewHeight);
            }
        }

    }

    private void loadImageBitmapSync(int index, int viewWidth, int viewHeight) {
        Bitmap bitmap;
        if (imageCache.get(index) == null) {
            bitmap = loadImageBitmap(index, viewWidth, viewHeight);
            imageCache.put(index, bitmap);
            setFilter(index, filterTypes.get(index));
        }
    }

    /**
     * Scales each dimension by the view-to-canvas ratio, with integer arithmetic. Example: 400x300
     * with canvas 1080x1080 and view 540x540 gives 200x150.
     */
    private Bitmap scaleBitmap(Bitmap bitmap, int viewWidth, int viewHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        return Bitmap.createScaledBitmap(bitmap, width * viewWidth / (canvasWidth), height * viewHeight / (canvasHeight), true);
    }

    /**
     * Draws at the output size, canvas size times scale, truncated to int.
     */
    public void drawFrame(Canvas canvas, int frameIndex) {
        drawAll(canvas, frameIndex, (int) (canvasWidth * scaleX), (int) (canvasHeight * scaleY));
    }

    /**
     * Each flag selects a group: slide bitmaps, decor and text bitmaps, unused slide bitmaps,
     * preloaded theme frames. In the first three groups the inner loop removes an entry and stops
     * once its key reads null. The following clear() also drops keys beyond the list size, and
     * these entries are dropped without recycle().
     */
    public void clearCaches(boolean imageCacheCleared, boolean decorCacheCleared, boolean imageCacheUnusedCleared,
                            boolean clearPreCache) {
        if (imageCacheCleared) {
            int count = images != null ? images.size() : 0;
            for (int i = 0; i < count; i++) {
                while (true) {
                    Bitmap imageBitmap = imageCache.get(i);
                    if (imageBitmap != null) {
                        imageCache.remove(i);
                    } else {
                        break;
                    }
                }
            }
            imageCache.clear();
        }

        if (decorCacheCleared) {
            int count = decors != null ? decors.size() : 0;
            for (int i = 0; i < count; i++) {
                while (true) {
                    Bitmap decorBitmap = decorCache.get(i);
                    if (decorBitmap != null) {
                        decorCache.remove(i);
                    } else {
                        break;
                    }
                }
            }
            decorCache.clear();

            int textCount = decorTexts != null ? decorTexts.size() : 0;
            for (int i = 0; i < textCount; i++) {
                while (true) {
                    Bitmap textBitmap = decorTextCache.get(i);
                    if (textBitmap != null) {
                        decorTextCache.remove(i);
                    } else {
                        break;
                    }
                }
            }
            decorTextCache.clear();
        }
        if (imageCacheUnusedCleared) {
            int count = images != null ? images.size() : 0;
            for (int i = 0; i < count; i++) {
                while (true) {
                    Bitmap imageBitmap = imageCacheUnused.get(i);
                    if (imageBitmap != null) {
                        imageCacheUnused.remove(i);
                    } else {
                        break;
                    }
                }
            }
            imageCacheUnused.clear();
        }
        // Removes keys 0 up to the whole-second total duration.
        if (clearPreCache) {
            if (preloadCache != null && preloadCache.size() > 0) {
                int durationCleared = (int) getTotalDuration();
                for (int k = 0; k < durationCleared; k++) {
                    if (preloadCache.size() > durationCleared) {
                        List<Bitmap> bitmaps = preloadCache.get(k);
                        if (bitmaps != null) {
                            for (int t = 0; t < bitmaps.size(); t++) {
                                Bitmap bitmap = bitmaps.get(t);
                                if (bitmap != null)
                                    bitmap.recycle();
                            }
                        }
                    }
                    preloadCache.remove(k);

                }
            }
        }
    }

    /**
     * Layer order is the z-order: opaque black fill, slides, theme GIFs, decors, then texts on
     * top.
     */
    void drawAll(Canvas canvas, int frameIndex, int viewWidth, int viewHeight) {
        canvas.drawColor(0xFF000000);
        drawImages(canvas, frameIndex, viewWidth, viewHeight);
        drawThemeGifs(canvas, frameIndex, viewWidth, viewHeight);
        drawDecors(canvas, frameIndex, viewWidth, viewHeight);
        drawDecorTexts(canvas, frameIndex, viewWidth, viewHeight);
    }

    /**
     * The exporter is created in setContext, so setContext must run before this.
     */
    public void setAudioFlags(boolean audioTrimmed, boolean audioFitsVideo) {
        // The audio file is handed to the exporter again here, so a path set after setContext
        // still takes effect.
        exporter.setOutputFile(audioFile);
        exporter.prepare(audioTrimmed, audioFitsVideo);
    }

    public void cancelExport() {
        exporter.cancel();
    }

    /**
     * Sets makingVideo and hands the export to the exporter's makeVideo; encodeAgain does the same
     * through makeVideoAsync.
     */
    public void encode(Handler progressHandler, boolean audioTrimmed, boolean audioFitsVideo,
                       boolean hasAudio) {
        lansatix.util.Logger.log(tag, "VideoMaker > makeVideo");
        makingVideo = true;
        exporter.makeVideo(progressHandler, audioTrimmed, audioFitsVideo, hasAudio);
    }

    public void encodeAgain(final Handler progressHandler, final boolean audioTrimmed,
                            boolean audioFitsVideo,
                            final boolean hasAudio) {
        makingVideo = true;
        exporter.makeVideoAsync(progressHandler, audioTrimmed, audioFitsVideo, hasAudio);
    }

    /**
     * Releases the exporter when one exists and clears both makingVideo and running.
     */
    public void cancelEncoding() {
        if (exporter != null) exporter.release();
        setMakingVideo(false);
        running = false;
    }

    /**
     * Half-open interval in seconds. Example: at frame 150 (5.0 s) a GIF ending at 5 is inactive
     * and one starting at 5 is active.
     */
    private boolean isGifActive(Gif gif, int frameIndex) {
        float currentTime = frameToSeconds(frameIndex);
        return (currentTime >= gif.getStartAt()) && (currentTime < gif.getEndAt());
    }

    /**
     * Each visible text gets its own save and restore, so its matrix does not carry over to the
     * next. Alpha is reset to 255 first because textPaint is shared with drawDecors.
     */
    private void drawDecorTexts(Canvas canvas, int frameIndex, int viewWidth, int viewHeight) {
        textPaint.setAlpha(255);
        for (int i = 0; i < decorTexts.size(); i++) {
            if (!isDecorTextVisible(i, frameIndex)) continue;
            canvas.save();
            DecorText decorText = decorTexts.get(i);
            loadDecorTextBitmap(i, decorText, viewWidth, viewHeight);
            Bitmap decorBitmap = decorTextCache.get(i);
            Matrix matrix = decorText.getMatrix(scaleX, scaleY);
            // Fade windows are 15 frames (0.5 s). Example: start 2 s and end 6 s give frames 60-75
            // through applyFadeOut anchored at frame 60, frames 165-180 through applyFadeIn
            // anchored at frame 180, and full alpha in between.
            if (frameIndex < (decorText.getStartTime() * 30.0F) ||
                    frameIndex > ((decorText.getStartTime() * 30.0F) + 15.0)) {
                if (frameIndex >= (decorText.getEndTime() * 30.0F) - 15.0 &&
                        frameIndex <= (decorText.getEndTime() * 30.0F)) {
                    effectRenderer.applyFadeIn((int) (decorText.getEndTime() * 30.0F),
                            0.5F, frameIndex, 0, 0, textPaint);
                } else {
                    textPaint.setAlpha(255);
                }
            } else {
                effectRenderer.applyFadeOut((int) (decorText.getStartTime() * 30.0F),
                        0.5F, frameIndex, 0, 0, textPaint);
            }
            if (decorBitmap != null) {
                decorRenderer.drawDecorText(canvas, matrix, textPaint, decorText, frameIndex, decorText.getDrawMode(), decorBitmap);
            }
            canvas.restore();
        }
    }

    /**
     * Same timing and fade windows as drawDecorTexts, using decorCache, drawDecor and the same
     * shared textPaint.
     */
    private void drawDecors(Canvas canvas, int frameIndex, int viewWidth, int viewHeight) {
        textPaint.setAlpha(255);
        for (int i = 0; i < decors.size(); i++) {
            if (!isDecorVisible(i, frameIndex)) continue;
            canvas.save();
            Decor decor = decors.get(i);
            loadDecorBitmap(i, decor, viewWidth, viewHeight);
            Bitmap decorBitmap = decorCache.get(i);
            Matrix matrix = decor.getMatrix(scaleX, scaleY);
            if (frameIndex < (decor.getStartTime() * 30.0F) ||
                    frameIndex > ((decor.getStartTime() * 30.0F) + 15.0)) {
                if (frameIndex >= (decor.getEndTime() * 30.0F) - 15.0 &&
                        frameIndex <= (decor.getEndTime() * 30.0F)) {
                    effectRenderer.applyFadeIn((int) (decor.getEndTime() * 30.0F),
                            0.5F, frameIndex, 0, 0, textPaint);
                } else {
                    textPaint.setAlpha(255);
                }
            } else {
                effectRenderer.applyFadeOut((int) (decor.getStartTime() * 30.0F),
                        0.5F, frameIndex, 0, 0, textPaint);
            }
            if (decorBitmap != null) {
                decorRenderer.drawDecor(canvas, matrix, textPaint, decor, frameIndex, decor.getDrawMode(), decorBitmap);
            }
            canvas.restore();
        }
    }

    /**
     * Loads each visible slide, trims old cache entries, applies the slide's motion to a fresh
     * matrix and hands it to the transition renderer.
     */
    private void drawImages(Canvas canvas, int frameIndex, int viewWidth, int viewHeight) {
        // Requests a garbage collection before any decoding for this frame.
        System.gc();
        final int bitmapCacheSize = 3;
        for (int i = 0; i < images.size(); i++) {
            if (!isImageVisible(i, frameIndex)) continue;
            loadImageBitmapAt(i, viewWidth, viewHeight);
            // Once three or more entries are cached, keys 0 to i - 3 are recycled and removed.
            // Example: drawing image 5 frees keys 0, 1 and 2 and keeps 3, 4 and 5.
            if (imageCache.size() >= bitmapCacheSize) {
                int remove = i - bitmapCacheSize;
                for (int j = 0; j <= remove; j++) {
                    Bitmap removeBitmap = imageCache.get(j);
                    if (removeBitmap != null) {
                        removeBitmap.recycle();
                    }
                    imageCache.remove(j);
                }
            }
            Bitmap imageBitmap = imageCache.get(i);
            if (imageBitmap != null) {
                Matrix matrix = new Matrix();
                if (i < motionTypes.size()) {
                    motionAnimator.applyMotion(
                            motionTypes.get(i), matrix, imageBitmap, i, frameIndex, viewWidth, viewHeight);
                }
                // The matrix of an image near its end is kept in the field, which renderTransition
                // receives together with the current matrix.
                if (FrameTimeUtils.isNearEnd(i, frameIndex)) this.matrix = matrix;
                effectRenderer.renderTransition(transitionTypes.get(i), canvas,
                        this.matrix, matrix, imageBitmap, paint, i, frameIndex, viewWidth, viewHeight);

            } else {
                Logger.error(tag, "ImageDraw == null");
            }
        }
    }

    /**
     * Frame bounds come from FrameTimeUtils and are inclusive at both ends.
     */
    private boolean isImageVisible(int index, int frameIndex) {
        int[] bounds = FrameTimeUtils.getFrameBounds(index);
        return frameIndex >= bounds[0] && frameIndex <= bounds[1];
    }

    /**
     * Start and end times are seconds, converted at 30 frames per second, with both ends
     * inclusive.
     */
    private boolean isDecorVisible(int index, int frameIndex) {
        Decor decor = decors.get(index);
        return (decor.getStartTime() * 30.0F <= frameIndex) &&
                (decor.getEndTime() * 30.0F >= frameIndex);
    }

    private boolean isDecorTextVisible(int index, int frameIndex) {
        DecorText decorText = decorTexts.get(index);
        return (decorText.getStartTime() * 30.0F <= frameIndex) &&
                (decorText.getEndTime() * 30.0F >= frameIndex);
    }

    /**
     * Clears the decor, text and preloaded-frame caches before emptying the pending list.
     */
    public void clearPendingDecors() {
        clearCaches(false, true, false, true);
        pendingDecors.clear();
    }

    public void clearPendingDecorTexts() {
        clearCaches(false, true, false, true);
        pendingDecorTexts.clear();
    }

    /**
     * The text spans the whole video. Its end time is fixed at the duration when it is added;
     * setDuration does not move it.
     */
    public void addDecorTextAt(DecorText decorText, int viewWidth, int viewHeight) {
        decorText.setStartTime(0.0F);
        decorText.setEndTime(getTotalDuration());
        decorTexts.add(decorText);
    }

    /**
     * Same as addDecorTextAt: the decor spans 0 to the current total duration.
     */
    public void addDecorAt(Decor decor, int viewWidth, int viewHeight) {
        decor.setStartTime(0.0F);
        decor.setEndTime(getTotalDuration());
        decors.add(decor);
    }

    public void removeDecorText(DecorText decorText) {
        decorTexts.remove(decorText);
    }

    public void removeDecor(Decor decor) {
        decors.remove(decor);
    }

    public void removeAllDecorTexts() {
        decorTexts.clear();
    }

    public void removeAllDecors() {
        decors.clear();
    }

    /**
     * Each image gives up half a second to overlap: n * secondsPerImage * 30 - n * 15. Example: 4
     * images at 5 s give 600 - 60 = 540 frames; no images give 0.
     */
    public int getTotalFrames() {
        float dem = images != null ? images.size() : 0f;
        int frames = (int) (dem * secondsPerImage * 30.0F
                - dem * 0.5F * 30.0F);
        return frames;
    }

    /**
     * Frames divided by 30, so it inherits the int truncation. Example: 540 frames give 18.0 s.
     */
    public float getTotalDuration() {
        float frames = getTotalFrames();
        return frames * 1.0f / 30.0F;
    }

    /**
     * The expression reduces to duration + 0.5, so each image shows for duration seconds. Example:
     * 3 s with 4 images gives secondsPerImage 3.5 and 4 * 3.5 * 30 - 60 = 360 frames = 12 s. A
     * seek that is not for a thumbnail re-lays the theme GIFs without reloading frames, a
     * thumbnail call without a seek reloads frames and ignores duration, and both remaining cases
     * set the duration and reload.
     */
    public void setDuration(float duration, boolean fromSeek, boolean isThumb) {
        if (fromSeek && !isThumb) {
            secondsPerImage = (images.size() * duration + images.size() * 0.5F)
                    / images.size();
            arrangeThemeGifs();
        } else if (!fromSeek && isThumb) {
            prepareFrames(true);
        } else {
            secondsPerImage = (images.size() * duration + images.size() * 0.5F)
                    / images.size();
            prepareFrames(true);
        }
    }

    public void setAudioRange(int start, int end) {
        this.audioStart = start;
        this.audioEnd = end;
    }

    /** The audio range in seconds, {start, end}. */
    public int[] getOutputSize() {
        return new int[]{audioStart, audioEnd};
    }

    /**
     * Static canvas and view sizes are kept. removeSelected runs after the caches are cleared, and
     * dropping the instance makes the next getInstance build a new one.
     */
    public void reset() {
        secondsPerImage = 5;
        clearCaches(true, true, true, true);
        removeSelected();
        instance = null;
    }

    public String getOutputPath() {
        // When no audio path has been set, the default music path is returned.
        return audioFile == null ? getDefaultMusicPath() : audioFile.getAbsolutePath();
    }

    public void setMessageListener(MessageListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setMakingVideo(boolean makingVideo) {
        this.makingVideo = makingVideo;
    }

    public float getThemeIntroDuration() {
        return themeIntroDuration;
    }

    /**
     * End of the span that middle GIFs may fill. Example: 13.5 s total and a 1.5 s outro give 12.
     */
    public float getThemeContentDuration() {
        return (getTotalDuration() - themeOutroDuration);
    }

    public static int getMaxFrameCount() {
        return 58;
    }

    /**
     * Playback runs at 30 frames per second. Example: frame 45 is 1.5 s.
     */
    private float frameToSeconds(int frameIndex) {
        return frameIndex * 1.0f / 30.0F;
    }
}
