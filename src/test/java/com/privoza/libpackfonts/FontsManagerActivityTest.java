/*
 * Drives the font-pack store end to end against a ContentServer that serves a temporary copy of
 * the sample content, with rewarded ads filled through test hooks. up starts the server, publishes
 * its base URL, initialises the app singletons, grants storage permission and makes AdMob fill.
 * down undoes each of these steps and deletes everything under StoragePaths.baseDir, so an
 * installed pack cannot carry into the next test. Each test opens the store, waits for the list
 * and a ready ad, and taps the pack. It then completes or closes the ad and checks whether the
 * pack's folder was written.
 */
package com.privoza.libpackfonts;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.FenleVan.VideoMakerSlideshow.config.DefaultSettings;
import com.FenleVan.VideoMakerSlideshow.config.StoragePaths;
import com.privoza.networklibs.NetworkConfig;
import contentserver.ContentServer;
import java.io.File;
import java.nio.file.*;
import java.time.Duration;
import java.util.stream.Stream;
import java.util.Comparator;
import java.util.function.BooleanSupplier;
import lansatix.util.AppContext;
import lansatix.util.PreferenceUtils;
import ads.RewardedVideoManager;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FontsManagerActivityTest {
    /**
     * Started in up and stopped in down, so each test gets its own server.
     */
    ContentServer server;
    /**
     * Root of the per-test copy; a test may edit files here while the server is serving them.
     */
    Path content;

    @Before public void up() throws Exception {
        // A copy, so a test can alter the served zip.
        content = Files.createTempDirectory("content");
        Path sample = Paths.get("stubs/content-sample");
        // Files.walk yields each directory before its contents, so folders exist before their
        // files are copied in. The root itself relativizes to an empty path and so maps onto
        // content.
        try (Stream<Path> paths = Files.walk(sample)) {
            for (Path p : (Iterable<Path>) paths::iterator)
                Files.copy(p, content.resolve(sample.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
        }
        // Port 0 is passed, so the address is only known through getBaseUrl after start.
        server = new ContentServer(content.toFile(), 0);
        server.start();
        System.setProperty("content.server.url", server.getBaseUrl());
        AppContext.init(RuntimeEnvironment.getApplication());
        PreferenceUtils.init(RuntimeEnvironment.getApplication());
        NetworkConfig.init("http://203.0.113.10/", false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Only AdMob is made to fill here. A test that needs the second network turns it on
        // itself.
        com.google.android.gms.ads.reward.RewardedVideoAd.setFillForTest(true);
    }

    @After public void down() throws Exception {
        // Both fill flags and the ad manager singleton are reset here because they outlive the
        // test instance.
        com.google.android.gms.ads.reward.RewardedVideoAd.setFillForTest(false);
        com.facebook.ads.RewardedVideoAd.setFillForTest(false);
        RewardedVideoManager.getInstance().onDestroy(null);
        server.stop();
        System.clearProperty("content.server.url");
        // Reverse order puts children before their parents, since File.delete fails on a non-empty
        // directory. NoSuchFileException just means the test wrote nothing under baseDir.
        try (Stream<Path> paths = Files.walk(Paths.get(StoragePaths.baseDir))) {
            paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (NoSuchFileException e) { }
    }

    /** Waits with the main looper's clock following real time, so the ads' delayed answers arrive. */
    static void waitFor(BooleanSupplier c) throws Exception {
        // Each pass advances the looper clock by 10 ms and sleeps 10 ms. About 1500 passes fit the
        // 15 s budget before the assert fails.
        long end = System.currentTimeMillis() + 15000;
        while (!c.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); Thread.sleep(10);
            assertTrue("timeout", System.currentTimeMillis() < end);
        }
    }

    /** Starts the store with the extras TextActivity.openFontManager gives it. */
    static FontsManagerActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FontsManagerActivity.class);
        // These extras mirror what the app passes. ONLY_ADMOB_SHOW matters in the second test,
        // where both networks fill.
        intent.putExtra("ONLY_ADMOB_SHOW", true);
        intent.putExtra("PATH_TO_SAVE_FONT", StoragePaths.fontsDir);
        intent.putExtra("PATH_TO_SAVE_ZIP", StoragePaths.packDir);
        intent.putExtra("KEY_FIREBASE_RELOAD_DATA", "VIDEO_MAKER_REQUEST_LIST_FONT_PACKS");
        intent.putExtra("FIREBASE_DEFAULT_ID", DefaultSettings.getDefaults());
        return Robolectric.buildActivity(FontsManagerActivity.class, intent).setup().get();
    }

    /** Lists the packs, then taps the first one's "watch ad" button once an ad is ready. */
    static FontsManagerActivity openAndTapPack() throws Exception {
        FontsManagerActivity activity = start();
        RecyclerView list = activity.findViewById(R.id.list_font_packs);
        // Waiting for a laid-out child, not just an adapter, is needed because getChildAt(0) is
        // read later.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        // The sample content lists exactly one pack, so row 0 is that pack.
        assertEquals(1, list.getAdapter().getItemCount());
        waitFor(() -> RewardedVideoManager.getInstance().isAdReady());
        list.getChildAt(0).findViewById(R.id.relative_root_watch_ad).performClick();
        // Runs whatever the click posted, so the ad is on screen before the caller acts on it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The message of the dialog on screen, or null. */
    static String shownMessage() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        // Returns null when there is no dialog, when the latest dialog has been dismissed, or when
        // it has no standard message view.
        TextView message = d != null && d.isShowing() ? d.findViewById(android.R.id.message) : null;
        return message != null ? message.getText().toString() : null;
    }

    /**
     * Install location of the sample pack under fontsDir, used to check whether anything was
     * written.
     */
    static File packFolder() { return new File(StoragePaths.fontsDir, "b65d7eaa9e147ade261d939105387fc9"); }

    @Test public void packInstalledOnlyAfterReward() throws Exception {
        FontsManagerActivity activity = openAndTapPack();
        // Gives any early download a chance to run. The folder must still be absent because the
        // reward has not been granted.
        Thread.sleep(300); shadowOf(Looper.getMainLooper()).idle();
        assertFalse(packFolder().exists());
        com.google.android.gms.ads.reward.RewardedVideoAd.completeForTest();
        waitFor(() -> activity.getString(R.string.message_download_font_success).equals(shownMessage()));
        // The extracted font must have its full length, which a truncated or partly written file
        // would not.
        assertEquals(355824, new File(packFolder(), "PantonLight.otf").length());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.list_font_packs);
        // Confirming the success dialog removes the installed pack from the store list and shows
        // the empty-state view.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linear_empty_fonts).getVisibility());
    }

    @Test public void closedAdOrAlteredZipInstallsNothing() throws Exception {
        // Both networks fill: the store must take AdMob's reward, as ONLY_ADMOB_SHOW asks.
        com.facebook.ads.RewardedVideoAd.setFillForTest(true);
        FontsManagerActivity activity = openAndTapPack();
        // The ad is closed without a reward, so nothing may be installed.
        com.google.android.gms.ads.reward.RewardedVideoAd.closeForTest();
        Thread.sleep(300); shadowOf(Looper.getMainLooper()).idle();
        assertFalse(packFolder().exists());

        // Appending one byte changes the served zip while the listing stays the same. The download
        // after a completed reward must then end in the error message.
        Files.write(content.resolve("App/PhotoEditor/Fonts/ZIP/panton_light.zip"), new byte[]{0}, StandardOpenOption.APPEND);
        RecyclerView list = activity.findViewById(R.id.list_font_packs);
        // A fresh ad has to load again before the second tap.
        waitFor(() -> RewardedVideoManager.getInstance().isAdReady());
        list.getChildAt(0).findViewById(R.id.relative_root_watch_ad).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        com.google.android.gms.ads.reward.RewardedVideoAd.completeForTest();
        waitFor(() -> activity.getString(R.string.message_download_error).equals(shownMessage()));
        assertFalse(new File(packFolder(), "PantonLight.otf").exists());
        // The pack stays listed because it was never installed.
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
