// Host part for every test: ButterKnife lets a debounced click through once, then turns clicks back on with a
// post to the main looper. The host drops what is still queued when a test ends, so clicks are turned back on
// before each test, as a device's looper would have done.
package host;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

public class DebounceReset implements TestEnvironmentLifecyclePlugin {
    @Override public void onSetupApplicationState() {
        if (android.os.Looper.getMainLooper() == null) return; // first test: nothing has clicked yet
        try {
            // enabled is a static field, hence the null receiver. If the field cannot be found,
            // the run stops rather than letting every later click be silently dropped.
            java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.set(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
