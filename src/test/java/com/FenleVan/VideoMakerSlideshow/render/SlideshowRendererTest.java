/*
 * Checks the shared SlideshowRenderer singleton on three fronts: the pixels it draws for a given
 * frame number, the frame count and frame bounds it derives from image count and seconds per
 * image, and how it lays a theme's gifs over the video. Each test photo is written as a PNG file
 * into a temporary folder and handed to the renderer as a LocalImage path. Frames are drawn into a
 * 40x40 bitmap and sampled. Native graphics mode makes those bitmaps hold real pixels, and the
 * renderer is reset after each test because it outlives any one test.
 */
package com.FenleVan.VideoMakerSlideshow.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.FenleVan.VideoMakerSlideshow.model.LocalImage;
import com.FenleVan.VideoMakerSlideshow.model.theme_online.Gif;
import com.FenleVan.VideoMakerSlideshow.model.theme_online.ThemeOnline;
import com.FenleVan.VideoMakerSlideshow.render.BitmapCache.TransitionType;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import io.realm.RealmList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlideshowRendererTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The process-wide instance, so images, transitions, durations and themes set by one test
     * would reach the next without the reset in tearDown.
     */
    private final SlideshowRenderer renderer = SlideshowRenderer.getInstance();

    @After
    public void tearDown() {
        renderer.reset();
    }

    private void addPhotos(int... colors) throws Exception {
        List<LocalImage> images = new ArrayList<>();
        for (int color : colors) images.add(photo(color, color));
        renderer.setImages(images);
    }

    /** An 80x60 photo, its top half in one colour and its bottom half in another. */
    private LocalImage photo(int top, int bottom) throws Exception {
        Bitmap photo = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        photo.eraseColor(top);
        Canvas canvas = new Canvas(photo);
        // Clipping to rows 30 to 60 makes drawColor fill only the bottom half, so the top half
        // keeps the erased colour.
        canvas.clipRect(0, 30, 80, 60);
        canvas.drawColor(bottom);
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless (the quality argument is ignored for it), so the colours the
            // assertions compare come back from the file unchanged.
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LocalImage image = new LocalImage();
        image.setPath(file.getPath());
        return image;
    }

    private Bitmap frame(int frame) {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        renderer.drawFrame(new Canvas(bitmap), frame);
        return bitmap;
    }

    private int pixelAt(int frame) {
        // The centre of the 40x40 frame, away from any edge a transition might treat differently.
        return frame(frame).getPixel(20, 20);
    }

    /** With fades and no motion, each photo fills its own slot and the 15-frame overlap mixes two. */
    @Test
    public void framesShowEachPhotoInTurnAndTransitionsMixThem() throws Exception {
        // The renderer's canvas and output size match the 40x40 bitmap that frame() draws into.
        SlideshowRenderer.canvasWidth = SlideshowRenderer.canvasHeight = 40;
        renderer.setContext(RuntimeEnvironment.getApplication());
        renderer.setOutputSize(40);
        addPhotos(Color.RED, Color.GREEN, Color.BLUE);
        renderer.setTransition(TransitionType.FADE, false);

        // Slots are 150 frames (5 s at 30 fps) and overlap by 15, so photos start at frames 0, 135
        // and 270. Frames 60, 200 and 350 therefore each lie inside a single photo's slot, clear
        // of any fade.
        assertEquals(Color.RED, pixelAt(60));
        assertEquals(Color.GREEN, pixelAt(200));
        assertEquals(Color.BLUE, pixelAt(350));
        // Photo 1 starts at frame 135 (4.5 s at 30 fps); frame 142 is mid-fade.
        int mixed = pixelAt(142);
        // A red-to-green mix carries some of both channels, while blue stays zero because neither
        // photo has any blue.
        assertTrue(Color.red(mixed) > 30 && Color.green(mixed) > 30 && Color.blue(mixed) == 0);
    }

    /** At the start of a column blind the old photo still covers the frame, upright. */
    @Test
    public void columnBlindStartsWithTheOldPhotoUpright() throws Exception {
        SlideshowRenderer.canvasWidth = SlideshowRenderer.canvasHeight = 40;
        renderer.setContext(RuntimeEnvironment.getApplication());
        renderer.setOutputSize(40);
        renderer.setImages(List.of(photo(Color.RED, Color.YELLOW), photo(Color.BLUE, Color.BLUE)));
        renderer.setTransition(TransitionType.BLIND_H, false);

        // Sampling at x = 5 and x = 35 covers both sides of the frame. Red above and yellow below
        // means the old photo is shown whole and not flipped.
        Bitmap start = frame(136); // photo 1 starts at frame 135; no column is cleared yet
        for (int x : new int[]{5, 35}) {
            assertEquals(Color.RED, start.getPixel(x, 5));
            assertEquals(Color.YELLOW, start.getPixel(x, 35));
        }
    }

    /** Frames = n × secondsPerImage × 30 − n × 15; setting a duration d makes that n × d × 30. */
    @Test
    public void frameCountFollowsImageCountAndDuration() throws Exception {
        addPhotos(Color.RED, Color.GREEN, Color.BLUE);
        // 3 photos × 5 s × 30 fps = 450 frames, less 15 overlap frames per photo = 405.
        assertEquals(3 * 5 * 30 - 3 * 15, renderer.getTotalFrames());

        renderer.setDuration(3, true, false);

        // At 3 s per photo the total is 3 × 3 × 30 = 270 frames with no overlap subtracted, which
        // is 9 s.
        assertEquals(3 * 3 * 30, renderer.getTotalFrames());
        assertEquals(9f, renderer.getTotalDuration(), 0.001f);
        // The second photo starts after one 90-frame slot and ends at 195, which reaches 15 frames
        // into the third photo's slot.
        int[] second = FrameTimeUtils.getFrameBounds(1);
        assertEquals(90, second[0]);
        assertEquals(90 + 105, second[1]);
    }

    private static Gif gif(int type, int seconds) {
        Gif gif = new Gif();
        gif.setType(type);
        gif.setDuration(seconds);
        gif.setSize(seconds * 10);
        return gif;
    }

    /** A theme's main gifs repeat in their order between intro and outro, also after the duration changes. */
    @Test
    public void themeMainGifsRepeatInOrderAfterADurationChange() throws Exception {
        addPhotos(Color.RED, Color.GREEN, Color.BLUE);
        ThemeOnline theme = new ThemeOnline();
        RealmList<Gif> gifs = new RealmList<>();
        // A 1 s intro, two main gifs of 2 s and 1 s, and a 1 s outro.
        gifs.addAll(List.of(gif(Gif.TYPE_START, 1), gif(Gif.TYPE_MIDDLE, 2), gif(Gif.TYPE_MIDDLE, 1), gif(Gif.TYPE_END, 1)));
        theme.setGifs(gifs);
        renderer.setTheme(theme);
        renderer.setDuration(4, true, false);
        // The duration is changed a second time, so the gif layout is rebuilt over one that has
        // already been built once.
        renderer.setDuration(5, true, false);

        gifs = theme.getGifs();
        assertEquals(Gif.TYPE_START, gifs.get(0).getType());
        assertEquals(Gif.TYPE_END, gifs.get(gifs.size() - 1).getType());
        // Three photos at 5 s make 15 s, so the 1 s outro starts at 14 s.
        assertEquals(14f, gifs.get(gifs.size() - 1).getStartAt(), 0.001f); // 15 s, less the outro
        float end = 1;
        for (int i = 1; i < gifs.size() - 1; i++) { // 2 s, 1 s, 2 s, ... from the intro's end, the last cut at 14 s
            assertEquals(i % 2 == 1 ? 2 : 1, gifs.get(i).getDuration());
            assertEquals(end, gifs.get(i).getStartAt(), 0.001f);
            // The expected start of each gif is the previous gif's end, which checks that the gifs
            // follow each other with no gap or overlap.
            end = gifs.get(i).getEndAt();
        }
        assertEquals(14f, end, 0.001f);
    }
}
