package lansatix.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WorkQueueTest {
    /**
     * Copy-on-write list, since the background thread adds to it while the test thread reads it.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    private WorkQueue.Callback task(String name, boolean fail) {
        return new WorkQueue.Callback() {
            public void doInBackground() {
                events.add(name + ":bg:" + onMain());
                if (fail) throw new IllegalStateException("broken");
            }
            public void onPostExecute() { events.add(name + ":done:" + onMain()); }
            public void onCancelled() { events.add(name + ":cancelled:" + onMain()); }
        };
    }

    private static String onMain() {
        // "main" only on the main looper's own thread.
        return Thread.currentThread() == Looper.getMainLooper().getThread() ? "main" : "other";
    }

    /**
     * Background work runs off the main thread, in queue order, and its result comes back on the main
     * thread; work that throws reaches onCancelled there instead, and the queue keeps working after it.
     */
    @Test public void backgroundWorkReportsOnMainThreadAndFailureCancels() throws Exception {
        WorkQueue.getInstance().execute(task("a", false));
        WorkQueue.getInstance().execute(task("b", true));
        WorkQueue.getInstance().execute(task("c", false));
        long end = System.currentTimeMillis() + 10000;
        // Six events: three from the background and three reported on the main thread.
        while (events.size() < 6) {
            assertTrue("work never reported: " + events, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // Filtering keeps the order within each kind. How background and main-thread events
        // interleave is not fixed.
        assertEquals(List.of("a:bg:other", "b:bg:other", "c:bg:other"), events.stream().filter(e -> e.contains(":bg:")).toList());
        // b threw in the background, yet c still ran and reported, so one failure does not stop
        // the queue.
        assertEquals(List.of("a:done:main", "b:cancelled:main", "c:done:main"), events.stream().filter(e -> !e.contains(":bg:")).toList());
    }

    /** Main-thread work is always posted: it runs after the caller's current step, and a delayed one only when due. */
    @Test public void postRunsAfterCurrentStepAndDelayedWhenDue() {
        WorkQueue.getInstance().post(() -> events.add("posted"));
        WorkQueue.getInstance().postDelayed(() -> events.add("delayed"), 800);
        events.add("caller");
        // idle runs only what is due; the 800 ms task stays queued.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("caller", "posted"), events);
        // Moving the clock on by 800 ms makes the delayed task due.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(800));
        assertEquals(List.of("caller", "posted", "delayed"), events);
    }
}
