/*
 * Robolectric tests for the sticker-pack page fragment. The first zips two images, serves them
 * from a local content server and caches a one-pack sticker list in preferences. It then drives
 * the unlock dialog through a closed rewarded video and then a completed one, checking that the
 * pack's zip reaches disk only after completion. The second recreates the host activity holding
 * both pack fragments and checks that each still lists two items. setUp and tearDown reset the
 * rewarded-video manager, the ad manager, the fill flag, the server and the URL property, so no
 * test inherits another's ad or server state.
 */
package com.FenleVan.VideoMakerSlideshow.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import ads.AdManager;
import ads.RewardedVideoManager;
import com.FenleVan.VideoMakerSlideshow.callback.sticker.StickerSelectListener;
import com.FenleVan.VideoMakerSlideshow.config.StoragePaths;
import com.FenleVan.VideoMakerSlideshow.enums.BackgroundType;
import com.google.gson.Gson;
import com.privoza.networklibs.NetworkConfig;
import com.privoza.networklibs.core.model.Data;
import com.privoza.networklibs.core.model.ListSticker;
import com.videomaker.photos.music.videoeditor.slideshow.R;

import contentserver.ContentServer;
import lansatix.util.AppContext;
import lansatix.util.PreferenceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** A locked sticker pack is fetched only after the rewarded video is watched to the end. */
@RunWith(RobolectricTestRunner.class)
public class StickerPagerFragmentTest {

    /**
     * Activity the fragment reports to; changed counts onStickerChanged calls, which the first
     * test expects to be exactly 1 once the pack unlocks.
     */
    public static class Host extends AppCompatActivity implements StickerSelectListener {
        int changed;
        @Override public void onStickerAdded(Bitmap sticker, BackgroundType type) { }
        @Override public void onStickerChanged() { changed++; }
    }

    /**
     * Started only by the first test, so tearDown stops it only when it is non-null.
     */
    private ContentServer server;
    /**
     * Kept as a field so tearDown can release the rewarded manager held for this test's activity.
     */
    private Host host;

    @Before
    public void setUp() {
        // an activity an earlier test left alive may still hold the rewarded-ad manager
        RewardedVideoManager.getInstance().onDestroy(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        if (host != null) RewardedVideoManager.getInstance().onDestroy(host);
        AdManager.releaseAds(); // back to a fresh manager (test mode on, no keys), as the next test expects
        // Turns the test fill off again, so a later test does not get a filled rewarded ad it
        // never asked for.
        com.google.android.gms.ads.reward.RewardedVideoAd.setFillForTest(false);
        if (server != null) server.stop();
        System.clearProperty("content.server.url");
    }

    /**
     * Steps the main looper in 250 ms slices rather than one jump, so work posted during a slice
     * runs in time order with delayed tasks. For example, advance(1000) runs four slices, and
     * advance(100) still runs one full 250 ms slice, because 0 < 100.
     */
    private static void advance(long ms) {
        for (long t = 0; t < ms; t += 250) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
    }

    /**
     * Unlike advance, this waits in real time, polling every 10 ms and idling the looper each
     * pass, so it can wait on work that idling alone does not finish. It fails with "timeout"
     * after 10 s.
     */
    private static void waitFor(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            assertTrue("timeout", System.currentTimeMillis() < end);
        }
    }

    /**
     * Sends a down/up pair at (1,1) so the view's touch handling sees a tap, then drains the
     * looper because the click itself is posted on ACTION_UP.
     */
    private static void tap(View v) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void lockedPackDownloadsOnlyAfterTheReward() throws Exception {
        // Builds App/VideoEditor/Stickers/Sticker_Zip/cats.zip holding cats/image_1.png and
        // cats/image_2.png, three bytes each; the final assertion counts these two entries after
        // extraction.
        File content = Files.createTempDirectory("content").toFile();
        File zipFolder = new File(content, "App/VideoEditor/Stickers/Sticker_Zip");
        zipFolder.mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(zipFolder, "cats.zip")))) {
            for (int i = 1; i <= 2; i++) {
                zip.putNextEntry(new ZipEntry("cats/image_" + i + ".png"));
                zip.write(new byte[]{1, 2, 3});
                zip.closeEntry();
            }
        }
        server = new ContentServer(content, 0);
        server.start();
        // The server's base URL is published through this property, which tearDown clears again.
        System.setProperty("content.server.url", server.getBaseUrl());
        AppContext.init(RuntimeEnvironment.getApplication());
        PreferenceUtils.init(RuntimeEnvironment.getApplication());
        NetworkConfig.init("http://203.0.113.10/", false);
        // The single pack's zipName names the zip built above and its totalImage of 2 matches the
        // entry count. The same string is cached in preferences and parsed into pack, so the
        // fragment and the test see one pack.
        String json = "{\"listSticker\":[{\"name\":\"Cats\",\"folder\":\"cats\",\"thumbBack\":\"cats.png\","
                + "\"totalImage\":2,\"typeSticker\":\"COLORFUL\",\"zipName\":\"cats.zip\"}]}";
        PreferenceUtils.putString("SHARE_CACHE_STICKER_NEW", json);
        ListSticker pack = new Gson().fromJson(json, Data.class).getListStickers().get(0);
        AdManager.getInstance().setTestMode(true);
        com.google.android.gms.ads.reward.RewardedVideoAd.setFillForTest(true);

        ActivityController<Host> controller = Robolectric.buildActivity(Host.class);
        // The theme is set before setup so the AppCompat views inflate with AppTheme attributes.
        controller.get().setTheme(R.style.AppTheme);
        host = controller.setup().get();
        StickerPagerFragment page = StickerPagerFragment.newInstance(pack);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        // While locked, the page shows its unlock overlay and the grid has no item click listener,
        // so no sticker can be picked.
        assertEquals(View.VISIBLE, page.rootUnlock.getVisibility());
        assertNull(page.mGridStickers.getOnItemClickListener());

        assertTrue(page.btnUnlockSticker.performClick());
        shadowOf(Looper.getMainLooper()).idle();
        // The download dialog lives in the page's child fragment manager under this tag.
        DialogFragment dialog = (DialogFragment) page.getChildFragmentManager().findFragmentByTag("downloadStickerInMenu");
        assertNotNull(dialog);
        View unlock = dialog.getView().findViewById(R.id.linear_btn_unlock_sticker);
        // Where the downloaded zip lands; its absence proves nothing was fetched after the closed
        // ad.
        File zipFile = new File(StoragePaths.zipDir + "cats.zip");

        // First attempt: the ad shows and is closed without reward. After 3 s the zip must still
        // be missing and the unlock button visible for another try.
        tap(unlock);
        advance(1000);
        com.google.android.gms.ads.reward.RewardedVideoAd.closeForTest();
        advance(3000);
        assertFalse(zipFile.exists());
        assertEquals(View.VISIBLE, unlock.getVisibility());

        // Second attempt: completing the video grants the reward and starts the download. The test
        // then waits until the dialog's done text shows and taps it.
        tap(unlock);
        advance(1000);
        com.google.android.gms.ads.reward.RewardedVideoAd.completeForTest();
        advance(1000);
        View done = dialog.getView().findViewById(R.id.tv_done_dialog_sticker);
        waitFor(() -> done.getVisibility() == View.VISIBLE);
        tap(done);

        // After the unlock, two extracted files exist, the overlay is hidden, the grid accepts
        // clicks and the host was notified once.
        assertEquals(2, new File(StoragePaths.extractDir, "cats").listFiles().length);
        assertEquals(View.GONE, page.rootUnlock.getVisibility());
        assertNotNull(page.mGridStickers.getOnItemClickListener());
        assertEquals(1, host.changed);
    }

    /** Pack pages that the system recreates (a turned screen, a restored process) still show their pack. */
    @Test
    public void recreatedPackPagesKeepTheirPack() {
        ListSticker pack = new ListSticker("Cats", "cats", "cats.png", 2, "COLORFUL");
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class);
        controller.get().setTheme(R.style.AppTheme);
        // Both fragments get tags so they can be looked up again after recreation.
        controller.setup().get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, StickerPagerFragment.newInstance(pack), "page")
                .add(android.R.id.content, StickerPagerNewFragment.newInstance(pack), "thumbs").commitNow();
        // recreate destroys and rebuilds the activity, and its fragment manager restores both
        // fragments as new instances from saved state.
        host = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();

        StickerPagerFragment page = (StickerPagerFragment) host.getSupportFragmentManager().findFragmentByTag("page");
        // Two items, as passed when building the pack, show that the restored grid rebuilt its
        // pack.
        assertEquals(2, page.mGridStickers.getAdapter().getCount());
        RecyclerView thumbs = host.getSupportFragmentManager().findFragmentByTag("thumbs").getView().findViewById(R.id.recycler_sticker_new);
        assertEquals(2, thumbs.getAdapter().getItemCount());
    }
}
