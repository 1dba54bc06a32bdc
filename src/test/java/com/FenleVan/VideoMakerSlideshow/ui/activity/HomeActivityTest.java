/*
 * Tests HomeActivity against the local content server that Host.contentServer starts, with network
 * and storage permission prepared in up(). Each test builds Home and polls until its strips'
 * adapters reach the counts the server yields, idling the main looper between checks. The download
 * tests enable rewarded-ad fill and open the unlock dialog. They confirm no zip appears while time
 * passes, then complete the reward and wait for the extracted file and the dialog's done button.
 * down() destroys the activity, resets ad fill, stops the server, clears the content.server.url
 * property and deletes the storage tree.
 */
package com.FenleVan.VideoMakerSlideshow.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.FenleVan.VideoMakerSlideshow.VideoEditorApplication;
import com.FenleVan.VideoMakerSlideshow.config.StoragePaths;
import com.videomaker.photos.music.videoeditor.slideshow.R;
import com.privoza.networklibs.NetworkConfig;

import contentserver.ContentServer;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import start.Host;

/** Home's strips from the content server, and the rewarded unlock that alone starts a theme or sticker download. */
@RunWith(RobolectricTestRunner.class)
@Config(application = VideoEditorApplication.class)
public class HomeActivityTest {
    ContentServer server;
    /**
     * Kept as a field so down() can destroy whichever activity the test built, even after a failed
     * assertion.
     */
    ActivityController<HomeActivity> controller;

    @Before public void up() throws Exception {
        server = Host.contentServer();
        NetworkConfig.init("http://203.0.113.10/", false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After public void down() {
        if (controller != null) controller.destroy(); // its onDestroy releases the rewarded-ad singleton bound to it
        // Ad fill is process-wide, so it is switched back off to keep the next test from seeing an
        // available ad.
        com.google.android.gms.ads.reward.RewardedVideoAd.setFillForTest(false);
        server.stop();
        System.clearProperty("content.server.url");
        Jobs.delete(new File(StoragePaths.baseDir)); // downloads land on shared external storage
    }

    /**
     * Polls the condition for up to 10 seconds of wall time. Each round drains the main looper, so
     * posted callbacks run, and sleeps 10 ms so background threads can progress. On expiry the
     * assertion fails with "timeout".
     */
    static void waitFor(BooleanSupplier c) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!c.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10);
            assertTrue("timeout", System.currentTimeMillis() < end);
        }
    }

    /**
     * Moves the main looper's clock forward in 250 ms steps, so callbacks delayed by less than the
     * total run in their order. The step count rounds up: advance(3000) runs 12 steps, and
     * advance(100) still advances a full 250 ms.
     */
    static void advance(long ms) {
        for (long t = 0; t < ms; t += 250) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
    }

    static void tap(View v) {
        // The down and up events share a down time, and the up carries an event time 50 ms later,
        // so the pair reads as one short press at (1, 1).
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The remote config stand-in's fetch always fails: the strips must still load. */
    @Test public void failedConfigFetchStillFillsStripsFromServer() throws Exception {
        // The server yields two sticker packs, one theme and two suggested apps, so the wait ends
        // once all three adapters hold those counts.
        HomeActivity home = (controller = Robolectric.buildActivity(HomeActivity.class)).setup().get();
        waitFor(() -> home.rclStickerNew.getAdapter().getItemCount() == 2
                && home.rclThemeNew.getAdapter().getItemCount() == 1
                && home.rclYourMightLike.getAdapter().getItemCount() == 2);
        // The sections are only asserted visible after their lists are filled.
        assertEquals(View.VISIBLE, home.llNewSticker.getVisibility());
        assertEquals(View.VISIBLE, home.llNewTheme.getVisibility());
        assertEquals(View.VISIBLE, home.llYourMightLike.getVisibility());
    }

    @Test public void themeDownloadsOnlyAfterRewardedVideoIsWatched() throws Exception {
        // Fill must be on before Home is built so an ad is available when the unlock is tapped.
        com.google.android.gms.ads.reward.RewardedVideoAd.setFillForTest(true);
        HomeActivity home = (controller = Robolectric.buildActivity(HomeActivity.class)).setup().get();
        waitFor(() -> home.rclThemeNew.getAdapter().getItemCount() == 1);
        // The theme named sunset is expected to extract to this file once its download finishes.
        File extracted = new File(StoragePaths.extractDir, "sunset/theme.json");

        home.onThemeSelected(0);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment dialog = home.getSupportFragmentManager().findFragmentByTag("dialogDownLoadThemeMenu");
        tap(dialog.getView().findViewById(R.id.linear_btn_unlock_theme));
        // Three seconds of looper time plus half a second of real time give any early download a
        // chance to write the zip. The zip's absence then shows nothing started before the reward.
        advance(3000);
        Thread.sleep(500);
        assertFalse("no download before the reward", new File(StoragePaths.zipDir, "sunset.zip").exists());

        // Completing the rewarded video is the step that lets the download begin.
        com.google.android.gms.ads.reward.RewardedVideoAd.completeForTest();
        advance(1000);
        waitFor(extracted::exists);
        waitFor(() -> dialog.getView().findViewById(R.id.tv_done_dialog_theme).getVisibility() == View.VISIBLE);
        tap(dialog.getView().findViewById(R.id.tv_done_dialog_theme));
        // After done, the downloaded theme leaves the strip, and with none left the section is
        // hidden.
        assertEquals(0, home.rclThemeNew.getAdapter().getItemCount());
        assertEquals(View.GONE, home.llNewTheme.getVisibility());
    }

    @Test public void stickerPackDownloadsOnlyAfterRewardedVideoIsWatched() throws Exception {
        com.google.android.gms.ads.reward.RewardedVideoAd.setFillForTest(true);
        HomeActivity home = (controller = Robolectric.buildActivity(HomeActivity.class)).setup().get();
        waitFor(() -> home.rclStickerNew.getAdapter().getItemCount() == 2);

        home.onItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment dialog = home.getSupportFragmentManager().findFragmentByTag("dialogDownloadStickerInMenu");
        tap(dialog.getView().findViewById(R.id.linear_btn_unlock_sticker));
        advance(3000);
        Thread.sleep(500);
        // Either pack's zip appearing before the reward fails the check.
        assertFalse("no download before the reward", new File(StoragePaths.zipDir, "Stars.zip").exists()
                || new File(StoragePaths.zipDir, "Hearts.zip").exists());

        com.google.android.gms.ads.reward.RewardedVideoAd.completeForTest();
        advance(1000);
        waitFor(() -> dialog.getView().findViewById(R.id.tv_done_dialog_sticker).getVisibility() == View.VISIBLE);
        tap(dialog.getView().findViewById(R.id.tv_done_dialog_sticker));
        // One of the two packs was downloaded, so the sticker strip drops from 2 to 1.
        assertEquals(1, home.rclStickerNew.getAdapter().getItemCount());
    }
}
