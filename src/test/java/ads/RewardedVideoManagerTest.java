/*
 * Tests the reward gate of the RewardedVideoManager singleton under both network orders. Ad fill
 * for the AdMob and Facebook rewarded classes is switched by their static setFillForTest,
 * completeForTest and closeForTest calls. The main looper is advanced in small fixed steps so the
 * manager's posted callbacks run. Each listener callback is recorded as a word, and the whole
 * sequence is compared, so an extra or missing callback fails. After every test the manager is
 * destroyed and fill is switched off, so no state reaches the next test.
 */
package ads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The reward gate: only a video watched to the end grants the reward, once. */
@RunWith(RobolectricTestRunner.class)
public class RewardedVideoManagerTest {

    private Activity activity;
    private final List<String> events = new ArrayList<>();
    /**
     * Maps each outcome to one word in events, so a sequence like "started", "rewarded" can be
     * checked in a single comparison.
     */
    private final AdStateListener listener = new AdStateListener() {
        @Override public void onVideoStarted() { events.add("started"); }
        @Override public void onVideoRewarded() { events.add("rewarded"); }
        @Override public void onVideoClosedWithoutReward() { events.add("closed"); }
        @Override public void onAdFailed() { events.add("failed"); }
    };

    @Before public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After public void tearDown() {
        RewardedVideoManager.getInstance().onDestroy(activity);
        com.google.android.gms.ads.reward.RewardedVideoAd.setFillForTest(false);
        com.facebook.ads.RewardedVideoAd.setFillForTest(false);
    }

    /** Fixed steps only: with no fill the AdMob-first manager reloads every 500 ms for ever. */
    private static void advance(long ms) {
        // The time is covered in 250 ms steps, for example 1000 ms as four idle calls. A value
        // that is not a multiple of 250 rounds up: 600 ms runs three steps, 750 ms in all.
        for (long t = 0; t < ms; t += 250) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
    }

    private RewardedVideoManager init(boolean preferAdmob) {
        // Starts from the shared singleton each time. preferAdmob switches the order to AdMob
        // first, and without it the manager keeps its default order.
        RewardedVideoManager m = RewardedVideoManager.getInstance().init(activity, "admob-rewarded", "fb-rewarded", false);
        return preferAdmob ? m.preferAdmob() : m;
    }

    @Test public void noFillReportsFailureOnceAndNoReward() {
        // Both orders run in one test, and events are cleared and the manager destroyed each pass,
        // so the second pass starts from scratch.
        for (boolean preferAdmob : new boolean[] {true, false}) { // HomeActivity's order, FontsManager's default
            events.clear();
            init(preferAdmob).show(listener);
            advance(20000); // past both 8 s waiting windows
            // Exactly one "failed" and no reward, whichever network is tried first.
            assertEquals("preferAdmob=" + preferAdmob, List.of("failed"), events);
            RewardedVideoManager.getInstance().onDestroy(activity);
        }
    }

    @Test public void admobRewardOnlyAfterCompletion() {
        // Only AdMob fills, and init(true) tries AdMob first, so the shown ad comes from it.
        com.google.android.gms.ads.reward.RewardedVideoAd.setFillForTest(true);
        RewardedVideoManager m = init(true);
        // Loading, then a second of looper time, lets the ad become ready before show is called.
        m.load();
        advance(1000);
        m.show(listener);
        advance(500);
        // Completing the video must give "started" then "rewarded", and no "closed" entry.
        com.google.android.gms.ads.reward.RewardedVideoAd.completeForTest();
        advance(1000); // closes, and the manager loads the next ad
        assertEquals(List.of("started", "rewarded"), events);

        events.clear();
        // The second show uses the ad the manager reloaded after the first one closed. Closing it
        // early must report "closed" and no reward.
        m.show(listener);
        advance(500);
        com.google.android.gms.ads.reward.RewardedVideoAd.closeForTest();
        advance(1000);
        assertEquals(List.of("started", "closed"), events);
    }

    @Test public void facebookRewardOnlyAfterCompletion() {
        // This is the Facebook mirror of the AdMob case: only Facebook fills, and the default
        // order is kept.
        com.facebook.ads.RewardedVideoAd.setFillForTest(true);
        RewardedVideoManager m = init(false);
        m.load();
        advance(1000);
        m.show(listener);
        advance(500);
        com.facebook.ads.RewardedVideoAd.completeForTest();
        advance(1000);
        assertEquals(List.of("started", "rewarded"), events);

        events.clear();
        m.show(listener);
        advance(500);
        com.facebook.ads.RewardedVideoAd.closeForTest();
        advance(1000);
        assertEquals(List.of("started", "closed"), events);
    }
}
