package lansatix.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.privoza.networklibs.NetworkConfig;
import com.raltavan.fragment.MoreAppHorizontalFragment;
import com.raltavan.menuleft.MenuLeftController;
import com.videomaker.photos.music.videoeditor.slideshow.R;

import contentserver.ContentServer;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import start.Host;

@RunWith(RobolectricTestRunner.class)
public class PreferenceUtilsTest {
    private ContentServer server;

    @After public void tearDown() {
        if (server != null) server.stop();
        System.clearProperty(NetworkConfig.PROPERTY_CONTENT_SERVER_URL);
    }

    /**
     * The left menu (formerly SharedPrefsUtils) caches the more-apps list under SHARE_PREFS_MORE_APP;
     * the exit dialog's strip (a reader of that key, like HomeActivity's PrefsHelper and
     * SaveActivity's SharedPrefs) shows it from that cache with the server gone.
     */
    @Test public void moreAppsCachedByLeftMenuAreReadByHorizontalStrip() throws Exception {
        server = Host.contentServer();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AppContext.init(activity);
        PreferenceUtils.init(activity);
        NetworkConfig.init("http://203.0.113.10/", false);

        // Theme first, so the inflated menu layout can resolve its theme attributes.
        activity.setTheme(R.style.AppTheme);
        View root = activity.getLayoutInflater().inflate(R.layout.activity_menu_container, null);
        LinearLayout menu = root.findViewById(R.id.layoutMenuLeft);
        MenuLeftController controller = new MenuLeftController(activity, menu,
                R.layout.item_recommended_menu_left, R.layout.item_amazing_menu_left, R.layout.item_you_like_menu_left);
        controller.loadMoreApps();
        GridView recommended = menu.findViewWithTag(activity.getString(R.string.tag_layout_grid_recommended));
        // Polls against a 15 s wall-clock limit: each pass runs the main looper's posted work, so
        // results handed back to the main thread can land, and sleeps 10 ms so the fetching thread
        // can progress.
        long end = System.currentTimeMillis() + 15000;
        while (recommended.getAdapter() == null) {
            assertTrue("left menu never filled", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Stopping here means the strip below can only get its list from what was cached.
        server.stop();

        MoreAppHorizontalFragment strip = new MoreAppHorizontalFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, strip).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) strip.getView();
        assertNotNull("strip did not read the cached list", list.getAdapter());
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
