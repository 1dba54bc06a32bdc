/*
 * Drives DialogDownLoadThemeMenu end to end. setUp starts the content server and initialises app
 * context, preferences, network config, storage permission and Realm. It then loads an AdMob
 * rewarded ad with fill on, shows the dialog for one online theme, and taps the unlock button,
 * which makes Host show the rewarded video. Each test then completes or closes that video.
 * Completing leads through onVideoRewarded to resumeDownload, and the theme zip is fetched,
 * unpacked and recorded in Realm. Closing must leave no zip, folder or record. tearDown switches
 * fill off, destroys the manager, stops the server and deletes everything under
 * StoragePaths.baseDir.
 */
package com.FenleVan.VideoMakerSlideshow.dialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.FenleVan.VideoMakerSlideshow.config.StoragePaths;
import com.FenleVan.VideoMakerSlideshow.database.RealmManager;
import com.FenleVan.VideoMakerSlideshow.model.theme_online.ThemeOnline;
import com.privoza.networklibs.NetworkConfig;
import com.videomaker.photos.music.videoeditor.slideshow.R;

import ads.AdStateListener;
import ads.RewardedVideoManager;
import contentserver.ContentServer;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import lansatix.util.AppContext;
import lansatix.util.PreferenceUtils;

import java.io.File;
import java.nio.file.*;
import java.time.Duration;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An online theme is fetched from the content server only once the rewarded video was watched. */
@RunWith(RobolectricTestRunner.class)
public class DialogDownLoadThemeMenuTest {

    /** Stands where HomeActivity does: the unlock button shows a rewarded video, the reward resumes the download. */
    public static class Host extends FragmentActivity implements DialogDownLoadThemeMenu.ThemeSelectionListener {
        /**
         * Assigned before the dialog is shown, so the reward callback can reach it.
         */
        DialogDownLoadThemeMenu dialog;

        @Override
        public void onUnlockRequested() {
            // Only a reward resumes the download. A close or a failure leaves the dialog waiting.
            RewardedVideoManager.getInstance().show(new AdStateListener() {
                @Override public void onVideoStarted() { }
                @Override public void onVideoRewarded() { dialog.resumeDownload(); }
                @Override public void onVideoClosedWithoutReward() { }
                @Override public void onAdFailed() { }
            });
        }

        @Override
        public void onThemeSelected(ThemeOnline theme, int position) { }
    }

    private ContentServer server;
    private Host host;

    @Before
    public void setUp() throws Exception {
        // Fully qualified because the nested Host class hides start.Host.
        server = start.Host.contentServer();
        AppContext.init(RuntimeEnvironment.getApplication());
        PreferenceUtils.init(RuntimeEnvironment.getApplication());
        NetworkConfig.init("http://203.0.113.10/", false);
        // Write permission is granted up front, so storage writes under StoragePaths are allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Realm.init(RuntimeEnvironment.getApplication());
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder().name("default2.realm")
                .schemaVersion(0L).deleteRealmIfMigrationNeeded().build());
        // AdMob fill is switched on before the load, so the rewarded ad can become ready.
        com.google.android.gms.ads.reward.RewardedVideoAd.setFillForTest(true);

        host = Robolectric.buildActivity(Host.class).setup().get();
        // AdMob is preferred, matching the network that has fill.
        RewardedVideoManager.getInstance().init(host, "admob-rewarded", "fb-rewarded", false).preferAdmob().load();

        ThemeOnline theme = new ThemeOnline();
        theme.setId(2);
        theme.setName("Sunset");
        theme.setThumb("sunset.png");
        theme.setUrl("sunset.zip");
        theme.setTotalFiles(3);
        Bundle args = new Bundle();
        // The theme travels to the dialog as a Parcelable in its arguments. Its url names the zip
        // that the server provides.
        args.putParcelable("BUNDLE_THEME_DOWNLOAD_THEME", theme);
        host.dialog = DialogDownLoadThemeMenu.newInstance(args);
        host.dialog.setListener(host);
        host.dialog.show(host.getSupportFragmentManager(), "theme");
        // Running the pending main-thread work builds the dialog's view before its button is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The test waits for a ready ad, so the tap shows a video rather than reporting a failure.
        waitFor(() -> RewardedVideoManager.getInstance().isAdReady());
        // The unlock button, as DeviceUtils.setOnCustomClick reports a tap on it.
        host.dialog.OnCustomClick(host.dialog.getView().findViewById(R.id.linear_btn_unlock_theme), null);
        // Running the posted work lets the video start before each test completes or closes it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() throws Exception {
        com.google.android.gms.ads.reward.RewardedVideoAd.setFillForTest(false);
        RewardedVideoManager.getInstance().onDestroy(host);
        server.stop();
        System.clearProperty("content.server.url");
        // Reverse order deletes children before their folders, so each folder is empty when its
        // own delete runs. NoSuchFileException covers a run that never created baseDir.
        try (Stream<Path> paths = Files.walk(Paths.get(StoragePaths.baseDir))) {
            paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (NoSuchFileException e) { }
    }

    /** Waits with the main looper's clock following real time, so the download's answers arrive. */
    private static void waitFor(BooleanSupplier c) throws Exception {
        // The wait gives up, by failing the test, after 15 seconds of real time.
        long end = System.currentTimeMillis() + 15000;
        while (!c.getAsBoolean()) {
            // Each pass moves the looper clock 10 ms and also sleeps 10 ms, so network and unzip
            // threads get real time while their posted results are run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
            assertTrue("timeout", System.currentTimeMillis() < end);
        }
    }

    @Test
    public void rewardDownloadsUnzipsAndRecordsTheTheme() throws Exception {
        com.google.android.gms.ads.reward.RewardedVideoAd.completeForTest();
        // The test waits for a ThemeOnline record, which appears only after download and
        // extraction finish.
        waitFor(() -> !RealmManager.getInstance().findAll(ThemeOnline.class).isEmpty());

        assertTrue(new File(StoragePaths.extractDir + "/sunset/theme.json").isFile());
        assertTrue(new File(StoragePaths.extractDir + "/sunset/Image/theme3.png").isFile());
        List<ThemeOnline> stored = RealmManager.getInstance().findAll(ThemeOnline.class);
        assertEquals(1, stored.size());
        // The single stored record is marked as downloaded.
        assertTrue(stored.get(0).isDownloaded());
    }

    @Test
    public void closedVideoDownloadsNothing() throws Exception {
        com.google.android.gms.ads.reward.RewardedVideoAd.closeForTest();
        // A real pause, then half a second of looper time, gives any wrongly started download the
        // chance to show up before the checks.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        // Neither the zip, nor the extracted folder, nor a Realm record may exist.
        assertFalse(new File(StoragePaths.zipDir + "sunset.zip").exists());
        assertFalse(new File(StoragePaths.extractDir + "/sunset").exists());
        assertTrue(RealmManager.getInstance().findAll(ThemeOnline.class).isEmpty());
    }
}
