/*
 * Tests that rows on Home, Settings and the save screen each start the intent they name. open()
 * builds every screen through a controller kept in screens, so down() can destroy them all. Each
 * check reads the next intent the screen started through Host.nextStarted and compares its action,
 * data, package or extras. Home's rows go through homeTap because Home drops taps that come within
 * a second of the previous one.
 */
package com.FenleVan.VideoMakerSlideshow.ui.activity;

import static com.FenleVan.VideoMakerSlideshow.ui.activity.Jobs.*;
import static start.Host.nextStarted;
import static start.Host.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.FenleVan.VideoMakerSlideshow.VideoEditorApplication;
import com.FenleVan.VideoMakerSlideshow.model.Video;
import com.privoza.networklibs.NetworkConfig;
import com.videomaker.photos.music.videoeditor.slideshow.R;

import contentserver.ContentServer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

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

/** Home's menu rows, the settings rows and the save screen's rows start what they name. */
@RunWith(RobolectricTestRunner.class)
@Config(application = VideoEditorApplication.class)
public class MenuJobsTest {
    /**
     * The app's own store page, expected from check-update, both rate rows and the rating dialog.
     */
    static final String STORE = "market://details?id=com.videomaker.photos.music.videoeditor.slideshow";
    ContentServer server;
    /**
     * Every controller opened in a test, in opening order, so down() can destroy each one.
     */
    final List<ActivityController<?>> screens = new ArrayList<>();

    @Before public void up() throws Exception {
        server = Host.contentServer();
        NetworkConfig.init("http://203.0.113.10/", false); // as the Application does, now reading the property
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After public void down() {
        for (ActivityController<?> c : screens) c.destroy(); // Home's onDestroy frees the ad singletons bound to it
        server.stop();
        System.clearProperty("content.server.url");
    }

    <T extends android.app.Activity> T open(Class<T> screen, Intent intent) {
        // The controller is recorded before setup so it is destroyed even if setup throws.
        ActivityController<T> c = Robolectric.buildActivity(screen, intent);
        screens.add(c);
        return c.setup().get();
    }

    /** Home ignores a tap within a second of the last one (or of its start). */
    static void homeTap(View v) {
        // Advancing the looper clock a full second first puts this tap outside the one-second
        // window of the previous tap or of Home's start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tap(v);
    }

    static String started(android.app.Activity a) throws Exception {
        // Returns the data URI string of the next activity the screen started.
        return nextStarted(a).getDataString();
    }

    @Test public void homeMenuOpensStoreSettingsLeftMenuAndExitsOnBack() throws Exception {
        HomeActivity home = open(HomeActivity.class, null);
        RecyclerView moreApps = home.rclYourMightLike;
        // The content server lists two suggested apps, so the strip is ready once it holds two
        // rows.
        waitFor(() -> moreApps.getAdapter().getItemCount() == 2);

        // The first suggested app's row opens that app's store details page.
        tapRow(moreApps, 0, R.id.ctr_app_feature);
        assertEquals("market://details?id=com.example.photocollage", started(home));
        // Each homeTap from here on waits out Home's one-second tap window.
        homeTap(home.findViewById(R.id.text_btn_more_apps));
        assertEquals("market://search?q=pub:Sample+Studio", started(home));
        homeTap(home.findViewById(R.id.ll_rate_us));
        assertEquals(STORE, started(home));
        homeTap(home.findViewById(R.id.ll_setting_header));
        assertOpens(SettingActivity.class, nextStarted(home));

        // The drawer that shows it slides in as it is drawn, a device step; its content is the app's.
        GridView recommended = home.findViewById(R.id.layoutMenuLeft)
                .findViewWithTag(home.getString(com.raltavan.R.string.tag_layout_grid_recommended));
        // The drawer's grid is found by its tag string and is ready once its adapter lists the two
        // recommended apps.
        waitFor(() -> recommended.getAdapter() != null && recommended.getAdapter().getCount() == 2);

        // Back does not finish Home directly. It first shows the exit-suggest dialog, and only
        // that dialog's exit button finishes the activity.
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is located by its class among Home's fragments rather than by a tag.
        DialogFragment suggest = (DialogFragment) home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof com.raltavan.fragment.MoreAppSuggestDialog).findFirst().orElse(null);
        assertNotNull("exit-suggest dialog", suggest);
        suggest.getDialog().findViewById(R.id.text_view_exit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }

    @Test public void settingsRowsStartWhatTheyName() throws Exception {
        SettingActivity settings = open(SettingActivity.class, null);

        settings.findViewById(R.id.btnCheckUpdateSetting).performClick();
        // Check-update and rate both lead to the same store page.
        assertEquals(STORE, started(settings));
        settings.findViewById(R.id.txtRateSetting).performClick();
        assertEquals(STORE, started(settings));
        settings.findViewById(R.id.txtShareSetting).performClick();
        // Share starts a chooser. The inner ACTION_SEND intent is taken from the chooser's
        // EXTRA_INTENT.
        Intent share = nextStarted(settings).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.videomaker.photos.music.videoeditor.slideshow",
                share.getStringExtra(Intent.EXTRA_TEXT));
        settings.findViewById(R.id.btnFollowFacebookSetting).performClick();
        assertEquals("fb://page/000000000000000", started(settings));
        settings.findViewById(R.id.txt_setting_send_feedback).performClick();
        // Feedback goes out as ACTION_SENDTO, with the address as the first entry of EXTRA_EMAIL.
        Intent mail = nextStarted(settings);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("feedback@app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        settings.findViewById(R.id.txt_setting_privacy).performClick();
        assertEquals("http://bit.ly/privacy-example", started(settings));
    }

    @Test public void saveScreenSharesToEachNamedAppRatesAndGoesHome() throws Exception {
        // Writes a one-second 64x64 solid-colour video into the app's external files directory, as
        // the saved video the screen shows.
        File video = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Trimmer_1.mp4");
        ffmpeg("-f", "lavfi", "-i", "color=c=blue:s=64x64:d=1", video.getPath());
        Bundle extras = new Bundle(); // as the trimmer, joiner and editor open it
        extras.putParcelable("video", new Video(0, video.getPath(), null, 1000));
        extras.putString("type", "VIDEO");
        extras.putBoolean("VIDEO_EDITOR", true);
        // rows and apps pair by index: the share row at index i targets the package at index i.
        int[] rows = {R.id.ln_save_share_facebook, R.id.ln_save_share_twitter, R.id.ln_save_share_wechat,
                R.id.ln_save_share_instagram, R.id.ln_save_share_messenger, R.id.ln_save_share_whatsapp};
        String[] apps = {"com.facebook.katana", "com.twitter.android", "com.tencent.mm",
                "com.instagram.android", "com.facebook.orca", "com.whatsapp"};
        // Each target package is registered as installed so the share rows find their app present.
        for (String app : apps) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        SaveActivity save = open(SaveActivity.class, new Intent(RuntimeEnvironment.getApplication(), SaveActivity.class).putExtras(extras));

        // The rating dialog appears on the first save. Choosing five stars and submitting opens
        // the store page.
        DialogFragment rate = (DialogFragment) save.getSupportFragmentManager().findFragmentByTag("rateUsDialogFragment");
        assertNotNull("the first save asks for a rating", rate);
        rate.getDialog().findViewById(R.id.ln_rate_five).performClick();
        rate.getDialog().findViewById(R.id.txt_rate_submit).performClick();
        assertEquals(STORE, started(save));

        // Every share row must start ACTION_SEND addressed to its paired package, with the video's
        // file URI as EXTRA_STREAM.
        for (int i = 0; i < rows.length; i++) {
            tap(save.findViewById(rows[i]));
            Intent sent = nextStarted(save);
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals(apps[i], sent.getPackage());
            assertEquals(Uri.fromFile(video), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        }
        // The "more" row offers no single app. It starts a chooser whose inner intent carries the
        // same file URI.
        tap(save.findViewById(R.id.ln_save_share_more));
        Intent chooser = nextStarted(save);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Uri.fromFile(video), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));

        // Going home must start Home with FLAG_ACTIVITY_CLEAR_TASK and finish the save screen.
        tap(save.findViewById(R.id.ln_save_home));
        Intent home = nextStarted(save);
        assertOpens(HomeActivity.class, home);
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(save.isFinishing());
    }
}
