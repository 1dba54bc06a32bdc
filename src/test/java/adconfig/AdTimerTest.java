package adconfig;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The interstitial frequency cap: an ad is allowed only while the timer is expired and not running. */
@RunWith(RobolectricTestRunner.class)
public class AdTimerTest {

    /**
     * Runs before and after each test, because AdTimer is a singleton and its state would
     * otherwise carry into the next test.
     */
    @Before @After public void reset() {
        AdTimer.getInstance().reset();
        AdTimer.getInstance().setTotalMillis(10000);
    }

    private static boolean adAllowed() {
        AdTimer t = AdTimer.getInstance();
        return !t.isRunning() && t.isExpired(); // the callers' rule (ListVideoJoinActivity, TextActivity ...)
    }

    private static void advance(long ms) {
        // Moves the paused main looper's clock forward and runs whatever falls due, which is how
        // the timer's time passes here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test public void startBlocksTheNextAdUntilTheTotalTimePasses() {
        AdTimer timer = AdTimer.getInstance();
        timer.setTotalMillis(3000);
        assertTrue("never started: an ad may show", adAllowed());

        timer.start();
        assertFalse(adAllowed());
        advance(2000);
        // The first start ends at 3000 ms. The check at 2000 + 1100 = 3100 ms only passes if this
        // start did not push the end to 5000.
        timer.start(); // a second start while counting must not extend the block
        assertFalse(adAllowed());
        advance(1100);
        assertTrue("expired after the total time", adAllowed());

        timer.start(); // after the next ad the cap starts again
        assertFalse(adAllowed());
        advance(3100);
        assertTrue(adAllowed());
    }
}
