/*
 * Shows MoreAppSuggestDialog as Home does on Back and checks that its pager lists the suggested
 * apps from the content server. It also checks that each button reaches the listener, recorded in
 * order in calls. After the server stops, a new dialog must still list the app. Once that app's
 * package is installed, the pager is hidden and the title becomes the exit confirmation.
 */
package com.raltavan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;
import com.FenleVan.VideoMakerSlideshow.config.DefaultSettings;
import com.privoza.networklibs.NetworkConfig;
import com.raltavan.fragment.MoreAppSuggestDialog;
import contentserver.ContentServer;
import java.io.File;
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

import start.Host;

@RunWith(RobolectricTestRunner.class)
public class MoreAppSuggestDialogTest {
    ContentServer server;
    final List<String> calls = new ArrayList<>();

    @Before public void up() throws Exception {
        // The server comes from Host.contentServer() and is stopped in down.
        server = Host.contentServer();
        AppContext.init(RuntimeEnvironment.getApplication());
        PreferenceUtils.init(RuntimeEnvironment.getApplication());
        NetworkConfig.init("http://203.0.113.10/", false);
    }

    @After public void down() {
        server.stop();
        System.clearProperty("content.server.url");
    }

    static void waitFor(BooleanSupplier c) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!c.getAsBoolean()) {
            // Only idles the main looper, with a 10 s budget.
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10);
            assertTrue("timeout", System.currentTimeMillis() < end);
        }
    }

    /** Shows the dialog as HomeActivity.showSuggestDialog does on Back. */
    MoreAppSuggestDialog show() {
        ActivityController<AppCompatActivity> c = Robolectric.buildActivity(AppCompatActivity.class);
        c.get().setTheme(com.videomaker.photos.music.videoeditor.slideshow.R.style.AppTheme);
        AppCompatActivity activity = c.setup().get();
        Bundle bundle = new Bundle();
        bundle.putString("KEY_RELOAD", "ALL_REQUEST_MORE_APP");
        bundle.putSerializable("DEFAULT_ID", DefaultSettings.getDefaults());
        MoreAppSuggestDialog dialog = MoreAppSuggestDialog.newInstance(bundle);
        dialog.setListener(new MoreAppSuggestDialog.MoreAppSuggestListener() {
            public void onExitClicked() { calls.add("exit"); }
            public void onCancelClicked() { calls.add("cancel"); }
            public void onAppSelected(String name, String pkg) { calls.add(name + "/" + pkg); }
        });
        // The dialog is not cancelable, so it closes only through its own buttons.
        dialog.setCancelable(false);
        dialog.show(activity.getSupportFragmentManager(), MoreAppSuggestDialog.class.getCanonicalName());
        // Idling lets the fragment transaction run so getDialog is non-null for the caller.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    static ViewPager pager(MoreAppSuggestDialog d) { return d.getDialog().findViewById(R.id.viewpager_more_app); }

    @Test public void listsServerAppsAndReportsExit() throws Exception {
        MoreAppSuggestDialog d = show();
        assertTrue(d.getDialog().isShowing());
        waitFor(() -> pager(d).getAdapter() != null);
        // The pager holds a single page for the sample content.
        assertEquals(1, pager(d).getAdapter().getCount());
        // One more idle lets the page bind its views before the title is read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = d.getDialog().findViewById(R.id.text_app_title_name);
        assertEquals("Photo Collage", title.getText().toString());
        d.getDialog().findViewById(R.id.text_view_exit).performClick();
        assertEquals(List.of("exit"), calls);
    }

    @Test public void cachedListWhenServerIsGoneAndInstalledAppsLeftOut() throws Exception {
        MoreAppSuggestDialog first = show();
        waitFor(() -> pager(first).getAdapter() != null);
        // Cancel is checked first, and only then is the server stopped.
        first.getDialog().findViewById(R.id.text_view_cancel).performClick();
        assertEquals(List.of("cancel"), calls);
        server.stop();
        // This dialog has no server, so its one page must come from the earlier load.
        MoreAppSuggestDialog cached = show();
        waitFor(() -> pager(cached).getAdapter() != null);
        assertEquals(1, pager(cached).getAdapter().getCount());
        PackageInfo installed = new PackageInfo();
        // Installing the package of the only suggested app leaves nothing to show. The pager hides
        // and has no adapter, and the title switches to the exit-confirmation text.
        installed.packageName = "com.example.photocollage";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        MoreAppSuggestDialog none = show();
        TextView title = none.getDialog().findViewById(R.id.text_dialog_suggest_title);
        waitFor(() -> pager(none).getVisibility() == View.GONE);
        assertNull(pager(none).getAdapter());
        assertEquals(none.getString(R.string.message_confirm_exit_app), title.getText().toString());
    }
}
