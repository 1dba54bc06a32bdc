/*
 * Builds MenuLeftController on Home's menu layout inside a bare AppCompatActivity and checks how
 * it uses the more-app list and app info that ContentServer serves. serve must run before
 * startMenu because it starts the server and initialises AppContext, PreferenceUtils and
 * NetworkConfig. startMenu then wires the listener, version code and config keys and calls
 * loadMoreApps. The tests check the filled grids and the reported account. They also check that an
 * update dialog appears once the served versionCode is raised from 13 to 14, and that a second
 * menu still fills its grid after the server stops.
 */
package com.raltavan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.FenleVan.VideoMakerSlideshow.config.DefaultSettings;
import com.privoza.networklibs.NetworkConfig;
import com.privoza.networklibs.core.model.MoreApp;
import com.raltavan.menuleft.MenuLeftController;
import com.raltavan.menuleft.MenuLeftListener;
import com.videomaker.photos.music.videoeditor.slideshow.R;
import contentserver.ContentServer;
import java.io.File;
import java.nio.file.*;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import lansatix.util.AppContext;
import lansatix.util.PreferenceUtils;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuLeftControllerTest {
    ContentServer server;
    AppCompatActivity activity;
    /**
     * Collects every name passed to onAccountChanged, in order.
     */
    final List<String> accounts = new ArrayList<>();

    void serve(File folder) throws Exception {
        server = new ContentServer(folder, 0);
        server.start();
        System.setProperty("content.server.url", server.getBaseUrl());
        AppContext.init(RuntimeEnvironment.getApplication());
        PreferenceUtils.init(RuntimeEnvironment.getApplication());
        NetworkConfig.init("http://203.0.113.10/", false);
    }

    @After public void down() {
        // server is null when serve never ran or after reusesCachedListWhenServerIsGone stopped
        // it, so this avoids stopping it twice.
        if (server != null) server.stop();
        System.clearProperty("content.server.url");
    }

    static void waitFor(BooleanSupplier c) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!c.getAsBoolean()) {
            // Unlike the font-store helper, this only idles and never advances the looper clock.
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10);
            assertTrue("timeout", System.currentTimeMillis() < end);
        }
    }

    /** Builds the controller on Home's menu layout as HomeActivity.setupMenuLeft does, then loads. */
    LinearLayout startMenu() {
        ActivityController<AppCompatActivity> c = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set on the not-yet-created activity so it is already in place when setup
        // runs onCreate.
        c.get().setTheme(R.style.AppTheme);
        activity = c.setup().get();
        activity.setContentView(R.layout.activity_menu_container);
        LinearLayout layoutMenuLeft = activity.findViewById(R.id.layoutMenuLeft);
        MenuLeftController controller = new MenuLeftController(activity, layoutMenuLeft,
                R.layout.item_recommended_menu_left, R.layout.item_amazing_menu_left, R.layout.item_you_like_menu_left);
        controller.setListener(new MenuLeftListener() {
            public void onMoreAppSelected(MoreApp moreApp) { }
            public void onAccountChanged(String account) { accounts.add(account); }
        });
        // The default version code given to the controller before loading.
        controller.setDefaultVersionCode(4);
        controller.setConfigKeys("ALL_REQUEST_MORE_APP", "VIDEO_MAKER_REQUEST_CHECK_UPDATE_APP", DefaultSettings.getDefaults());
        // Loading runs last, after the listener and config keys are set.
        controller.loadMoreApps();
        return layoutMenuLeft;
    }

    /**
     * The grids are found by tag, and the tags are string resources resolved through the activity.
     */
    GridView grid(LinearLayout menu, int tag) { return (GridView) menu.findViewWithTag(activity.getString(tag)); }

    @Test public void fillsGridsFromServerList() throws Exception {
        serve(new File("stubs/content-sample"));
        LinearLayout menu = startMenu();
        GridView recommended = grid(menu, com.raltavan.R.string.tag_layout_grid_recommended);
        waitFor(() -> recommended.getAdapter() != null);
        // The sample list yields two recommended apps. Cell 1 is built through the adapter to
        // check the title view it fills.
        assertEquals(2, recommended.getAdapter().getCount());
        assertEquals("Photo Collage", ((MoreApp) recommended.getAdapter().getItem(0)).getName());
        View cell = recommended.getAdapter().getView(1, null, recommended);
        assertEquals("Puzzle Blocks", ((TextView) cell.findViewWithTag(activity.getString(com.raltavan.R.string.tag_title_app_menu_left))).getText().toString());
        // The amazing section stays hidden with the sample content.
        assertEquals(View.GONE, menu.findViewWithTag(activity.getString(com.raltavan.R.string.tag_layout_amazing)).getVisibility());
        // The account is reported once, with the name from the served data.
        assertEquals(List.of("Example Studio"), accounts);
        // No dialog appears with the unmodified sample, where versionCode is 13.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test public void showsUpdateDialogWhenServerVersionIsHigher() throws Exception {
        Path sample = Paths.get("stubs/content-sample"), copy = Files.createTempDirectory("content");
        try (var paths = Files.walk(sample)) {
            for (Path p : (Iterable<Path>) paths::iterator)
                Files.copy(p, copy.resolve(sample.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
        }
        Path info = copy.resolve("App/MoreApp/app_info.json");
        // The match is on exact text, including the single space. If the sample's formatting
        // changes, the replace does nothing and the wait for a dialog times out.
        Files.writeString(info, Files.readString(info).replace("\"versionCode\": 13", "\"versionCode\": 14"));
        serve(copy.toFile());
        startMenu();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("A new version is available.", ((TextView) dialog.findViewById(com.raltavan.R.id.text_update_info)).getText().toString().trim());
        assertEquals(View.VISIBLE, dialog.findViewById(com.raltavan.R.id.text_button_later).getVisibility());
        // Tapping Update must dismiss the dialog and start a view of the app's store page.
        dialog.findViewById(com.raltavan.R.id.text_button_update).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals("https://play.google.com/store/apps/details?id=com.videomaker.photos.music.videoeditor.slideshow",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test public void reusesCachedListWhenServerIsGone() throws Exception {
        serve(new File("stubs/content-sample"));
        GridView first = grid(startMenu(), com.raltavan.R.string.tag_layout_grid_recommended);
        waitFor(() -> first.getAdapter() != null);
        // With the server stopped and nulled, the second menu can only get its list from what the
        // first load left behind.
        server.stop();
        server = null;
        GridView second = grid(startMenu(), com.raltavan.R.string.tag_layout_grid_recommended);
        waitFor(() -> second.getAdapter() != null);
        // The second grid, built on a new activity, must still show both apps.
        assertEquals(2, second.getAdapter().getCount());
    }
}
