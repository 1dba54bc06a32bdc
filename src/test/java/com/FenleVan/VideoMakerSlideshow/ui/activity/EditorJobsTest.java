/*
 * Drives the editor end to end under Robolectric: picking photos in the photo list, opening the
 * editor, and working through its tool screens, downloads, preview and export. Static helpers
 * share the mechanics between the tests: tapping RecyclerView rows after forcing a layout,
 * advancing the main looper while worker threads get real time, handing a finished screen's result
 * back to the editor, and reading exported files through the ffprobe and ffmpeg command-line
 * tools. Each test gets a fresh local content server. Afterwards the shared renderer is reset, the
 * ad fill flag is cleared, the server is stopped and the storage base directory is deleted.
 */
package com.FenleVan.VideoMakerSlideshow.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.FenleVan.VideoMakerSlideshow.config.StoragePaths;
import com.FenleVan.VideoMakerSlideshow.model.DecorText;
import com.FenleVan.VideoMakerSlideshow.model.Video;
import com.FenleVan.VideoMakerSlideshow.render.BitmapCache;
import com.FenleVan.VideoMakerSlideshow.render.SlideshowRenderer;
import com.FenleVan.VideoMakerSlideshow.ui.fragment.MusicLocalFragment;
import com.FenleVan.VideoMakerSlideshow.ui.fragment.StickerPagerFragment;
import com.FenleVan.VideoMakerSlideshow.ui.view.CustomDrawView;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.privoza.libpackfonts.FontsManagerActivity;
import com.privoza.networklibs.NetworkConfig;
import com.videomaker.photos.music.videoeditor.slideshow.R;

import contentserver.ContentServer;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageMonochromeFilter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import host.DeviceEncoder;
import host.DeviceGpu;
import lansatix.util.WorkQueue;
import start.Host;

/** The editor's jobs: from the photo list through the editor and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi") // a phone's screen: the editor's panels get their height
public class EditorJobsTest {
    /**
     * Created in up and stopped in down, so no test shares a server with another.
     */
    ContentServer server;

    @Before public void up() throws Exception {
        server = Host.contentServer();
        NetworkConfig.init("http://203.0.113.10/", false);
        Host.setUp();
    }

    @After public void down() throws Exception {
        SlideshowRenderer.getInstance().reset();
        RewardedVideoAd.setFillForTest(false);
        server.stop();
        // Cleared so the content server URL property does not carry over into the next test.
        System.clearProperty("content.server.url");
        Jobs.delete(new File(StoragePaths.baseDir)); // downloads land on shared external storage
    }

    static ListPhotoActivity choose(int photos) {
        ListPhotoActivity list = Robolectric.buildActivity(ListPhotoActivity.class).setup().get();
        // Opens folder 0 and taps items 0 to photos − 1 in turn, so the chosen photos follow the
        // list order.
        list.onFolderClick(0);
        for (int i = 0; i < photos; i++) list.onItemClick(i);
        return list;
    }

    /** Three photos chosen in the photo list open the editor, ready once its themes are listed. */
    static VideoMakerActivity editor() throws Exception {
        ListPhotoActivity list = choose(3);
        VideoMakerActivity maker = Host.open(list, Host.tap(list, R.id.linear_button_start), VideoMakerActivity.class);
        RecyclerView themes = maker.findViewById(R.id.recyclerTheme);
        Host.waitFor(() -> themes.getAdapter().getItemCount() == 3); // none, the bundled theme, sunset from the server
        return maker;
    }

    /** Opens the screen of the editor's tool in the given row of its category strip. */
    static <T extends Activity> T tool(VideoMakerActivity maker, int row, Class<T> screen) throws Exception {
        // Tools are reached through their row in the category strip. As used in these tests, row 0
        // is themes, 1 duration, 2 music, 3 stickers, 4 filter, 5 text and 6 transition.
        return Host.open(maker, () -> clickRow(maker.findViewById(R.id.recyclerCategory), row), screen);
    }

    /** The finished screen's result, handed to the editor that started it for one. */
    static void returnResult(VideoMakerActivity maker, Activity screen, int code) throws Exception {
        // The screen must finish before its result code and result intent can be read from its
        // shadow.
        Host.waitFor(screen::isFinishing);
        assertEquals(code, shadowOf(screen).getResultCode());
        // Robolectric does not hand the result back on its own. receiveResult pairs it with the
        // oldest for-result start recorded on the editor, and idling lets any work the editor
        // posts in response run.
        shadowOf(maker).receiveResult(shadowOf(maker).getNextStartedActivityForResult().intent, code, shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void clickRow(RecyclerView list, int position) {
        clickRow(list, position, View.NO_ID);
    }

    /** A tap on a list's row (or the row's view with the given id). */
    static void clickRow(RecyclerView list, int position, int id) {
        View row = row(list, position);
        // performClick returns false when nothing handles the click, so the assertion fails on a
        // row or child that has no listener.
        assertTrue((id == View.NO_ID ? row : row.findViewById(id)).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A list's row once the screen has laid the list out. */
    static View row(RecyclerView list, int position) {
        // Scrolling first, then idling for 100 ms, lets RecyclerView bind a view holder for a row
        // that may be off screen.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        if (list.getHeight() == 0) { // a panel the host's layout leaves without height
            // A list with zero height binds no rows, and findViewHolderForAdapterPosition would
            // then return null. The list is therefore measured and laid out at its current width
            // and a fixed height of 400 px.
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getTop() + 400);
        }
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        // A down at (1, 1) and an up 50 ms later in event time make a short tap inside the view,
        // for views that react to touches rather than to performClick.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper and the editor's worker threads for a while. */
    static void settle(long ms) throws Exception {
        // Each step advances the paused main clock by 100 ms and sleeps 20 ms of real time, so
        // that worker threads, which do not follow the looper's clock, also make progress. For
        // example, settle(3000) takes 30 steps, about 600 ms of wall time.
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Unlocks the locked item of a download dialog with a completed rewarded video, then taps its done. */
    static void unlockWithReward(DialogFragment dialog, int unlock, int done, File notBefore) throws Exception {
        tap(dialog.getDialog().findViewById(unlock));
        // Three seconds of settling without a reward must not start the download, which the
        // missing file then proves.
        settle(3000);
        assertFalse("no download before the reward", notBefore.exists());
        RewardedVideoAd.completeForTest();
        View doneView = dialog.getDialog().findViewById(done);
        // The done view only becomes visible once the reward has completed.
        Host.waitFor(() -> doneView.getVisibility() == View.VISIBLE);
        tap(doneView);
    }

    @Test public void fewerThanThreePhotosShowTheMinimumMessage() throws Exception {
        ListPhotoActivity list = choose(2);
        Host.tap(list, R.id.linear_button_start).run();
        Dialog message = ShadowDialog.getLatestDialog();
        assertEquals(list.getString(R.string.dialog_text_minimum_photo), ((TextView) message.findViewById(R.id.tvMessage)).getText().toString());
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    /** Saves at 480 from the editor's export dialog and returns the file the save screen opens with. */
    static File export(VideoMakerActivity maker) throws Exception {
        tap(maker.findViewById(R.id.linear_save_video));
        View exportButton = null;
        // Keeps the last showing dialog that has the save button. If none is found, exportButton
        // stays null and binding exportButton::performClick throws NullPointerException.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(R.id.btn_dialog_save) != null) exportButton = d.findViewById(R.id.btn_dialog_save);
        SaveActivity saved = Host.open(maker, exportButton::performClick, SaveActivity.class);
        // Once the save screen has opened, the editor's render overlay must be hidden again.
        assertEquals(View.GONE, maker.findViewById(R.id.rl_render).getVisibility());
        // The save screen receives a Video parcelable under "video", and its path is where the
        // exported file was written.
        File video = new File(((Video) saved.getIntent().getParcelableExtra("video")).getPath());
        assertTrue(video.getPath().startsWith(StoragePaths.baseDir));
        return video;
    }

    /** The saved file's stream kinds with their lengths in seconds, as ffprobe reads them. */
    static Map<String, Double> streams(File video) throws Exception {
        // With csv=p=0, ffprobe prints one line per stream in the form codec_type,duration with no
        // section name, for example "video,15.000000".
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,duration", "-of", "csv=p=0", video.getPath()).start();
        Map<String, Double> lengths = new HashMap<>();
        // Keyed by codec type, so if a file has two streams of the same kind, the later line's
        // length replaces the earlier one.
        for (String line : new String(probe.getInputStream().readAllBytes()).trim().split("\n")) lengths.put(line.split(",")[0], Double.valueOf(line.split(",")[1]));
        return lengths;
    }

    /** The frame at the given time, averaged to one pixel by ffmpeg, has the given colour. */
    static void assertColourAt(int rgb, File video, double seconds) throws Exception {
        // Putting -ss before -i seeks the input before decoding. Scaling to 1x1 with area sampling
        // averages the whole frame, and rawvideo rgb24 sent to stdout yields exactly three bytes:
        // red, green, blue.
        Process frame = new ProcessBuilder("ffmpeg", "-v", "error", "-ss", String.valueOf(seconds), "-i", video.getPath(), "-frames:v", "1",
                "-vf", "scale=1:1:flags=area", "-f", "rawvideo", "-pix_fmt", "rgb24", "-").start();
        byte[] pixel = frame.getInputStream().readAllBytes();
        // Masking with 0xff undoes Java's signed bytes before each byte is packed into 0xRRGGBB.
        assertColour("at " + seconds + " s", rgb, (pixel[0] & 0xff) << 16 | (pixel[1] & 0xff) << 8 | pixel[2] & 0xff);
    }

    /** Each channel within a lossy encoding's error. */
    static void assertColour(String where, int rgb, int actual) {
        // Shifts of 0, 8 and 16 compare blue, green and red in turn, each allowed to differ by up
        // to 12 of 255 through the delta overload of assertEquals.
        for (int shift = 0; shift < 24; shift += 8) assertEquals(where, rgb >> shift & 0xff, actual >> shift & 0xff, 12);
    }

    /** Messages waiting in the main queue for the handler. */
    static int pending(Handler handler) {
        int count = 0;
        // Walks the main MessageQueue's private linked list through the mMessages and next fields,
        // so messages that are delayed and not yet due are counted too.
        for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next"))
            if (m.getTarget() == handler) count++;
        return count;
    }

    /** Drags the duration thumb to the given step, as a finger does. */
    static void dragDuration(View duration, int seconds) throws Exception {
        Object thumb = Jobs.field(duration, "thumb");
        float x = (float) Jobs.field(thumb, "x"), y = (float) Jobs.field(thumb, "y");
        // The track runs between margins of 6 × density on each side and is split into 20 steps.
        // For example, with width 600, density 2 and 15 s: margin 12, then 12 + 576 / 20 × 15 =
        // 444.
        float margin = 6 * (float) Jobs.field(duration, "density"), to = margin + (duration.getWidth() - 2 * margin) / 20 * seconds;
        long t = SystemClock.uptimeMillis();
        // Down lands on the thumb's current position, and the move and the up go to the target,
        // all with the same event time.
        duration.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        duration.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, to, y, 0));
        duration.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, to, y, 0));
        // Gives the editor time to apply the new duration before the caller checks it.
        settle(500);
    }

    @Config(shadows = {DeviceEncoder.Codec.class, DeviceEncoder.InputSurface.class}) // the device's encoder, on the host
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the drawn frames hold pixels
    @Test public void slideshowIsPreviewedChangedAndExported() throws Exception {
        RewardedVideoAd.setFillForTest(true);
        VideoMakerActivity maker = editor();
        SlideshowRenderer renderer = SlideshowRenderer.getInstance();
        assertEquals(450, renderer.getTotalFrames()); // three photos at 5 s, 30 frames a second
        assertEquals("00:15", text(maker, R.id.tvDuration));

        DeviceEncoder.install();
        File video = export(maker); // as chosen, with the default music
        assertEquals(15, streams(video).get("video"), 0.1);
        assertEquals(15, streams(video).get("audio"), 0.2); // the default track runs past the end
        // Each sample is taken mid-slot, at 2.5, 7.5 and 12.5 s within the 5 s slots, away from
        // the changes between photos.
        assertColourAt(0xff0000, video, 2.5); // the photos in the chosen order: red, lime, blue
        assertColourAt(0x00ff00, video, 7.5);
        assertColourAt(0x0000ff, video, 12.5);

        clickRow(maker.findViewById(R.id.recyclerCategory), 6); // transition: fade
        clickRow(maker.findViewById(R.id.recycler_transition), 6);
        settle(500);
        // The renderer keeps one transition per photo, so three FADE entries show that the choice
        // reached every photo.
        assertEquals(List.of(BitmapCache.TransitionType.FADE, BitmapCache.TransitionType.FADE, BitmapCache.TransitionType.FADE),
                Jobs.field(renderer, "transitionTypes"));

        clickRow(maker.findViewById(R.id.recyclerCategory), 1); // duration: the thumb dragged to 15 s, then 3 s
        View duration = maker.findViewById(R.id.duration);
        duration.draw(new Canvas(Bitmap.createBitmap(duration.getWidth(), duration.getHeight(), Bitmap.Config.ARGB_8888)));
        dragDuration(duration, 15);
        // 15 s per photo × 3 photos = 45 s. Afterwards, 3 s gives 3 × 3 × 30 = 270 frames and
        // 00:09.
        assertEquals("00:45", text(maker, R.id.tvDuration));
        dragDuration(duration, 3);
        assertEquals(3 * 3 * 30, renderer.getTotalFrames());
        assertEquals("00:09", text(maker, R.id.tvDuration));

        clickRow(maker.findViewById(R.id.recyclerCategory), 0); // the downloaded (bundled) theme
        RecyclerView themes = maker.findViewById(R.id.recyclerTheme);
        clickRow(themes, 1);
        Host.waitFor(() -> text(maker, R.id.tvNameSong).equals("Bemylife"));
        // A non-null theme on the renderer shows that the bundled theme was applied, not only
        // named in the song label.
        assertNotNull(Jobs.field(renderer, "themeOnline"));

        clickRow(themes, 2); // the locked theme from the server: only after the reward
        DialogFragment themeDialog = (DialogFragment) maker.getSupportFragmentManager().findFragmentByTag("dialogDownLoadThemeMenu");
        // The theme's zip in the zip directory must not exist until the reward has completed.
        unlockWithReward(themeDialog, R.id.linear_btn_unlock_theme, R.id.tv_done_dialog_theme, new File(StoragePaths.zipDir, "sunset.zip"));
        Host.waitFor(() -> text(maker, R.id.tvNameSong).equals("sunset"));
        assertEquals("sunset", ((com.FenleVan.VideoMakerSlideshow.model.theme_online.ThemeOnline) Jobs.field(renderer, "themeOnline")).getName());

        clickRow(maker.findViewById(R.id.recyclerCategory), 2); // music from the music screen's Mobile tab
        MusicActivity music = Host.open(maker, () -> tap(maker.findViewById(R.id.linear_pick_image)), MusicActivity.class);
        ((ViewPager) music.findViewById(R.id.viewpager_tab_music)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment local = null;
        for (Fragment f : music.getSupportFragmentManager().getFragments()) if (f instanceof MusicLocalFragment) local = f;
        RecyclerView tracks = local.getView().findViewById(R.id.recycler);
        Host.waitFor(() -> tracks.getAdapter().getItemCount() == 1);
        // Selects the track through its container before tapping its add button.
        clickRow(tracks, 0, R.id.llContainer);
        tap(tracks.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvAdd));
        returnResult(maker, music, 103);
        assertEquals("tune.mp3", text(maker, R.id.tvNameSong));
        assertTrue(renderer.getOutputPath().endsWith("Music/tune.mp3"));
        assertArrayEquals(new int[]{0, 5}, renderer.getOutputSize());

        View preview = maker.findViewById(R.id.customPreview); // the screen shows the preview playing
        Canvas screen = new Canvas(Bitmap.createBitmap(preview.getWidth(), preview.getHeight(), Bitmap.Config.ARGB_8888));
        // Twenty rounds of 100 ms settling each draw the preview again, so it is drawn over about
        // 2 s of looper time while it plays.
        for (int i = 0; i < 20; i++) {
            settle(100);
            preview.draw(screen);
        }
        video = export(maker);
        // Three photos at 3 s give 9 s of video, and the audio is as long as the chosen 5 s tune.
        assertEquals(9, streams(video).get("video"), 0.1); // three photos at 3 s
        assertEquals(5, streams(video).get("audio"), 0.2); // the chosen tune
        assertColourAt(0xfa8c3d, video, 0.5); // the sunset theme's intro, over its first two seconds
        assertColourAt(0xe65a45, video, 1.5);
    }

    /** A theme chosen while the work queue is busy is applied after the queued clear, not undone by it. */
    @Test public void themeChosenWhileTheQueueIsBusyIsKept() throws Exception {
        VideoMakerActivity maker = editor();
        // Holds the queue's only worker thread, so any work queued after this task waits until
        // countDown.
        CountDownLatch busy = new CountDownLatch(1);
        AtomicBoolean drained = new AtomicBoolean();
        clickRow(maker.findViewById(R.id.recyclerCategory), 0);
        assertTrue(row(maker.findViewById(R.id.recyclerTheme), 1).performClick()); // the bundled theme, read on the queue
        // WorkQueue runs its tasks one at a time in queue order, so this blocking task holds back
        // whatever the theme loader queues after it.
        WorkQueue.getInstance().execute(new WorkQueue.Callback() { // which is busy when the theme is handed on
            @Override public void doInBackground() {
                try { busy.await(); } catch (InterruptedException e) { throw new RuntimeException(e); }
            }
            @Override public void onPostExecute() { }
            @Override public void onCancelled() { }
        });
        // The loader task must exist before the poll below, which would otherwise pass trivially.
        Host.waitFor(() -> ReflectionHelpers.getField(maker, "themeLoaderTask") != null);
        long end = System.currentTimeMillis() + 3000; // time for a theme loader that does not wait for the queue
        while (Jobs.field(SlideshowRenderer.getInstance(), "themeOnline") == null && System.currentTimeMillis() < end) Thread.sleep(10);
        busy.countDown();
        // This task runs only after everything queued ahead of it on the single worker, so drained
        // being true means the earlier queued work has finished.
        WorkQueue.getInstance().execute(new WorkQueue.Callback() {
            @Override public void doInBackground() { drained.set(true); }
            @Override public void onPostExecute() { }
            @Override public void onCancelled() { }
        });
        Host.waitFor(() -> drained.get() && ((AsyncTask<?, ?, ?>) ReflectionHelpers.getField(maker, "themeLoaderTask")).getStatus() == AsyncTask.Status.FINISHED);
        // Runs the main-thread callbacks that the queued tasks and the loader posted, so the check
        // sees their final effect.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(Jobs.field(SlideshowRenderer.getInstance(), "themeOnline"));
    }

    @Test public void textWithFontColourAndAnimationShowsAndReturns() throws Exception {
        VideoMakerActivity maker = editor();
        TextActivity screen = tool(maker, 5, TextActivity.class);
        CustomDrawView draw = screen.findViewById(R.id.drawView);
        // The screen opens with one text, and the add button brings the count to two.
        assertEquals(1, draw.getDecorCount()); // the screen opens with one text
        assertTrue(screen.findViewById(R.id.ll_add_text).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, draw.getDecorCount());
        RecyclerView tabs = screen.findViewById(R.id.recyclerCategoryText);
        // Tabs 2, 4 and 1 open the font, colour and animation lists, as the assertions below show.
        clickRow(tabs, 2);
        clickRow(screen.findViewById(R.id.recyclerFont), 0);
        clickRow(tabs, 4);
        clickRow(screen.findViewById(R.id.recyclerColor), 3, R.id.imgColor);
        clickRow(tabs, 1);
        clickRow(screen.findViewById(R.id.recyclerTransition), 2);
        // selectedIndex points at the decor being edited, which here is the text just added.
        DecorText added = (DecorText) draw.getDecor().get((int) Jobs.field(screen, "selectedIndex"));
        assertNotNull(added.getTextFont().getPath());
        // The colour held by row 3 of the colour list.
        assertEquals(0xffe91e63, added.getTextColor());
        assertNotEquals(BitmapCache.AnimationType.NONE, added.getAnimationType());
        settle(3000);
        Host.tap(screen, R.id.ln_text_edit_save).run();
        returnResult(maker, screen, 107);
        assertTrue(SlideshowRenderer.getInstance().getDecorTexts().contains(added)); // the editor's preview draws it
    }

    @Test public void moreFontsOpensTheFontPackStore() throws Exception {
        VideoMakerActivity maker = editor();
        TextActivity screen = tool(maker, 5, TextActivity.class);
        clickRow(screen.findViewById(R.id.recyclerCategoryText), 2);
        RecyclerView fonts = screen.findViewById(R.id.recyclerFont);
        // The last row of the font list opens the font-pack store rather than choosing a font.
        Host.open(screen, () -> clickRow(fonts, fonts.getAdapter().getItemCount() - 1), FontsManagerActivity.class);
    }

    @Test public void stickersFromAssetsAndARewardedPackReturnToTheEditor() throws Exception {
        RewardedVideoAd.setFillForTest(true);
        VideoMakerActivity maker = editor();
        EditStickerActivity screen = tool(maker, 3, EditStickerActivity.class);
        Host.tap(screen, R.id.ll_add_sticker).run();
        ViewPager pager = screen.findViewById(R.id.pager_sticker);
        // More than three pages means the server packs have arrived. The settle then lets the
        // pager reach its final count.
        Host.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 3);
        settle(500);
        assertEquals(5, pager.getAdapter().getCount()); // three packs in assets, two from the server
        CustomDrawView draw = screen.findViewById(R.id.drawView);
        // Gets the fragment behind page 0, the first asset pack, which is then asked for its grid.
        StickerPagerFragment assets = (StickerPagerFragment) pager.getAdapter().instantiateItem(pager, 0);
        GridView grid = assets.getView().findViewById(R.id.grid_sticker_image);
        // Item 0 is clicked with a null view and id 0, which adds the first sticker to the
        // drawing.
        assertTrue(grid.performItemClick(null, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, draw.getDecorCount());
        // Page 3 is the first of the two server packs, since pages 0 to 2 are the asset packs.
        pager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        settle(300);
        StickerPagerFragment pack = (StickerPagerFragment) pager.getAdapter().instantiateItem(pager, 3);
        tap(pack.getView().findViewById(R.id.linear_btn_unlock_sticker));
        // The download dialog belongs to the pack fragment's child fragment manager, under this
        // tag.
        DialogFragment dialog = (DialogFragment) pack.getChildFragmentManager().findFragmentByTag("downloadStickerInMenu");
        unlockWithReward(dialog, R.id.linear_btn_unlock_sticker, R.id.tv_done_dialog_sticker, new File(StoragePaths.zipDir, "Stars.zip"));
        GridView packGrid = pack.getView().findViewById(R.id.grid_sticker_image);
        assertTrue(packGrid.performItemClick(null, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, draw.getDecorCount());
        // The first save tap only closes the chooser; the second one, after settling, finishes the
        // screen with its result.
        Host.tap(screen, R.id.ln_sticker_save).run(); // closes the sticker chooser
        assertEquals(View.GONE, screen.findViewById(R.id.chooser_sticker).getVisibility());
        settle(3000);
        Host.tap(screen, R.id.ln_sticker_save).run();
        returnResult(maker, screen, 109);
        assertEquals(draw.getDecor(), SlideshowRenderer.getInstance().getDecors()); // the editor's preview draws both
    }

    /**
     * instrumentedPackages loads the GPUImage classes through Robolectric, so that DeviceGpu can
     * shadow them.
     */
    @Config(shadows = {DeviceGpu.class, DeviceEncoder.Codec.class, DeviceEncoder.InputSurface.class}, instrumentedPackages = "jp.co.cyberagent.android.gpuimage")
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the device's GPU and encoder, on the host
    @Test public void filterForAPhotoIsKeptAndExported() throws Exception {
        VideoMakerActivity maker = editor();
        EditFilterActivity screen = tool(maker, 4, EditFilterActivity.class);
        Host.waitFor(() -> screen.findViewById(R.id.imgControl).getVisibility() == View.INVISIBLE); // its preview plays
        // A second instance built from the same intent, used only to count the frame-ticker
        // messages it posts.
        ActivityController<EditFilterActivity> opened = Robolectric.buildActivity(EditFilterActivity.class, screen.getIntent()).setup();
        // 250 ms is past the 200 ms start delay, so the ticker's first message is already queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)); // its preview starts 200 ms after opening
        assertEquals(1, pending((Handler) Jobs.field(opened.get(), "handler"))); // one frame ticker: a second one doubles the speed
        // Paused and stopped once its ticker has been counted; this instance is not used again.
        opened.pause().stop();
        clickRow(screen.findViewById(R.id.recyclerImage), 2);
        // The filter row is chosen by the MONOCHROME ordinal, so the filter list follows the
        // enum's order.
        clickRow(screen.findViewById(R.id.recyclerFilter), BitmapCache.FilterType.MONOCHROME.ordinal());
        Host.tap(screen, R.id.ln_filter_save).run();
        returnResult(maker, screen, 113);
        SlideshowRenderer renderer = SlideshowRenderer.getInstance();
        // Row 2 of the image list is the third photo, and only that photo carries the filter.
        assertEquals(List.of(BitmapCache.FilterType.NONE, BitmapCache.FilterType.NONE, BitmapCache.FilterType.MONOCHROME), renderer.getFilterTypes());

        // Cleared so that only this export's GPU draws are checked.
        DeviceGpu.drawn.clear();
        DeviceEncoder.install();
        export(maker);
        assertFalse(DeviceGpu.drawn.isEmpty());
        // Every draw must use the monochrome filter on a bitmap whose centre pixel is blue. The
        // third photo is the only blue one, so no other photo was filtered.
        for (Map.Entry<GPUImageFilter, Bitmap> drawn : DeviceGpu.drawn) { // the third photo, blue, and only it
            assertTrue(drawn.getKey() instanceof GPUImageMonochromeFilter);
            assertColour("the photo given", 0x0000ff, drawn.getValue().getPixel(drawn.getValue().getWidth() / 2, drawn.getValue().getHeight() / 2));
        }
    }
}
