/*
 * Checks that an interstitial request which no network fills still lets the calling screen go on.
 * The test configures AdManager from an activity, lets the load play out on the main looper, then
 * registers a listener whose show callback stands for the screen's next step. The whole call list
 * is compared, so a missing step, a repeated one, or any extra load or destroy call fails the
 * test.
 */
package ads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import lansatix.callback.AdHandler;
import lansatix.callback.AdNetwork;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.FenleVan.VideoMakerSlideshow.ads.AdIds;

/** The app's interstitial call ends in the no-fill path and the screen's next step still runs. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialNoFillTest {

    /**
     * The AdManager singleton outlives the test, so its keys, listener and pending ads are
     * released after each run.
     */
    @After public void tearDown() { AdManager.releaseAds(); }

    @Test public void noFillInterstitialStillRunsTheNextStep() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The same lines as BaseActivity.initAds (test mode off, so the ids come from resources).
        AdIds.loadIds(activity);
        // Released first so keys or a listener left by an earlier test cannot affect this load.
        AdManager.releaseAds();
        AdManager.getInstance().setTestMode(false);
        AdmobKeys admobKeys = new AdmobKeys();
        admobKeys.setFullKey(AdIds.admobFullId);
        FacebookKeys facebookKeys = new FacebookKeys();
        facebookKeys.setFullKey(AdIds.facebookFullId);
        AdManager.getInstance().setKeys(new KeyAdParameter(admobKeys, facebookKeys));
        AdManager.getInstance().setInterstitialEnabled(true);

        AdManager.getInstance().loadInterstitialAd(activity);
        // A non-zero next scheduled time on the main looper shows that loadInterstitialAd queued
        // work, meaning a request was started.
        assertNotEquals("the interstitial request went out", Duration.ZERO,
                shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // Facebook, then AdMob: no fill
        // After the two seconds of looper time, the Facebook interstitial must not count as
        // loaded.
        assertFalse(AdManager.getInstance().isInterstitialFacebookLoaded());

        List<String> calls = new ArrayList<>();
        // The listener is set only after the load has failed, so the test checks the path where
        // the screen asks after no-fill is already known.
        AdManager.getInstance().setAdListener(new AdHandler() {
            @Override public void load(AdNetwork network) { calls.add("load"); }
            @Override public void show() { calls.add("next step"); }
            @Override public void destroy() { calls.add("destroy"); }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Exactly one entry is expected: the next step runs once, and the listener gets neither
        // load nor destroy.
        assertEquals(List.of("next step"), calls);
    }
}
