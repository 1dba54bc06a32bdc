/*
 * Walks the app's screens in one fixed order, each step depending on the one before: Home is
 * reached only through the splash, the photo and clip screens need the media Host.setUp writes,
 * and later screens open from activities an earlier step returned. The go helper pairs Host.open,
 * which asserts which screen the app actually started, with a screenshot, and every file joins the
 * shots list that the final printout walks.
 */
package start;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.core.widget.NestedScrollView;

import com.FenleVan.VideoMakerSlideshow.ui.activity.*;
import com.videomaker.photos.music.videoeditor.slideshow.R;

import contentserver.ContentServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app in Robolectric from the manifest's launcher activity with the content-server stand-in,
 * lets the splash run its course to Home, then opens each screen the way the app opens it and saves a screenshot of
 * each in target/screens. Not a unit test (no Test suffix): run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    static ContentServer server;
    final List<File> shots = new ArrayList<>();

    @BeforeClass public static void serve() throws Exception {
        server = Host.contentServer(); // its URL is read by the Application's NetworkConfig.init
    }

    /**
     * Clears the URL property so a later run in the same JVM starts without this server's address.
     */
    @AfterClass public static void stop() {
        server.stop();
        System.clearProperty("content.server.url");
    }

    <T extends Activity> T go(Activity from, Runnable click, Class<T> screen, String name) throws Exception {
        T a = Host.open(from, click, screen);
        shots.add(Host.screenshot(a, name));
        return a;
    }

    @Test public void start() throws Exception {
        // Empties the screenshot folder first, so it holds only this run's images; listFiles gives
        // null when the folder does not exist yet.
        File[] old = new File("target/screens").listFiles();
        if (old != null) for (File f : old) f.delete();
        Host.setUp();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher activity's class is looked up by name from the manifest's launch intent and
        // built with that intent, as a device would start it.
        Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        shots.add(Host.screenshot(splash, "01-splash"));
        // The click is empty: the splash starts Home by itself, and Host.open waits for that
        // start.
        HomeActivity home = Host.open(splash, () -> {}, HomeActivity.class);
        for (int id : new int[]{R.id.recycler_theme_new, R.id.recycler_sticker_new, R.id.recycler_your_might_like}) Host.waitForItems(home, id);
        shots.add(Host.screenshot(home, "02-home"));
        NestedScrollView page = home.findViewById(R.id.rcroll_home); // the strips are further down the page
        // Up to four more shots, one page height apart, stopping once the page cannot scroll down;
        // for a page two and a half screens tall this gives 02-home-1 and 02-home-2.
        for (int i = 1; i < 5 && page.canScrollVertically(1); i++) {
            page.scrollBy(0, page.getHeight());
            shots.add(Host.screenshot(home, "02-home-" + i));
        }
        page.scrollTo(0, 0);

        ListPhotoActivity photos = go(home, Host.tap(home, R.id.linear_button_maker), ListPhotoActivity.class, "03-list-photo");
        // Opens the first folder and picks three items, matching the three photos setUp made.
        photos.onFolderClick(0);
        for (int i = 0; i < 3; i++) photos.onItemClick(i);
        shots.add(Host.screenshot(photos, "04-list-photo-chosen"));
        VideoMakerActivity maker = go(photos, Host.tap(photos, R.id.linear_button_start), VideoMakerActivity.class, "05-video-maker");
        // The maker's callbacks are called directly; each go asserts which screen that call
        // starts, and maker stays the origin for all four.
        go(maker, maker::onFinish, MusicActivity.class, "06-music");
        go(maker, maker::onError, TextActivity.class, "07-text");
        go(maker, maker::onStickerSelected, EditStickerActivity.class, "08-sticker");
        go(maker, maker::onCancel, EditFilterActivity.class, "09-filter");

        ListVideoActivity videos = go(home, Host.tap(home, R.id.ll_Trimmer), ListVideoActivity.class, "10-list-video");
        // Folders are listed off the main thread, so the list is awaited before folder 0 is
        // opened.
        Host.waitForItems(videos, R.id.recyclerFolder);
        videos.onFolderClick(0);
        VideoTrimmerActivity trimmer = go(videos, () -> videos.onItemClick(0), VideoTrimmerActivity.class, "11-trimmer");
        go(trimmer, Host.tap(trimmer, R.id.ln_trimmer_save), SaveActivity.class, "12-save");
        go(home, Host.tap(home, R.id.ll_Mp3), ListVideoActivity.class, "13-list-video-mp3");

        ListVideoJoinActivity join = go(home, Host.tap(home, R.id.ll_Joiner), ListVideoJoinActivity.class, "14-list-video-join");
        Host.waitForItems(join, R.id.recyclerFolder);
        join.onFolderClick(0);
        // Two picks, one for each clip setUp put in the store.
        join.onItemClick(0);
        join.onItemClick(1);
        go(join, Host.tap(join, R.id.linear_button_start_join), VideoJoinActivity.class, "15-video-join");
        go(home, Host.tap(home, R.id.btn_main_gallery), MyVideoActivity.class, "16-my-video");
        go(home, Host.tap(home, R.id.ll_setting_header), SettingActivity.class, "17-setting");

        System.out.println("Screens reached, screenshots in " + new File("target/screens").getAbsolutePath() + ":");
        for (File f : shots) System.out.println("  " + f.getAbsolutePath());
    }
}
