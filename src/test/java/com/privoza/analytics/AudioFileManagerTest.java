/*
 * Checks what the remote-config step does when the fetch cannot succeed. AudioFileManager hands
 * back the FirebaseRemoteConfig it configured with DefaultSettings.getDefaults(). The test then
 * fetches with the shared expiry and registers a listener tied to the activity. It drains the main
 * looper so that listener runs, and reads four keys. Those keys must still hold the default
 * values.
 */
package com.privoza.analytics;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.FenleVan.VideoMakerSlideshow.config.DefaultSettings;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioFileManagerTest {

    /**
     * LoadingActivity's and HomeActivity's remote-config step: the fetch fails, the listener runs
     * on the main thread with an unsuccessful task, and the values read are the app's defaults.
     */
    @Test public void failedFetchCompletesOnMainThreadWithAppDefaults() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Lambdas can only capture effectively final locals, so the listener records its task and
        // thread into these lists instead of assigning variables.
        List<Task<Void>> completed = new ArrayList<>();
        List<Thread> threads = new ArrayList<>();

        FirebaseRemoteConfig remoteConfig = AudioFileManager.getInstance(activity)
                .fetchRemoteConfig(false, DefaultSettings.getDefaults());
        // Pins the expiry, in seconds, that both activities pass to fetch.
        assertEquals(3600, RemoteConfigKeys.cacheExpiration);
        remoteConfig.fetch(RemoteConfigKeys.cacheExpiration).addOnCompleteListener(activity, task -> {
            completed.add(task);
            threads.add(Thread.currentThread());
            remoteConfig.activateFetched();
        });
        // An activity-scoped completion listener is delivered through the main looper, so nothing
        // lands in the lists until the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one entry proves the listener fired once, not zero or several times.
        assertEquals(1, completed.size());
        assertFalse(completed.get(0).isSuccessful());
        assertSame(Looper.getMainLooper().getThread(), threads.get(0));
        assertEquals(20000, remoteConfig.getLong("VIDEO_MAKER_TIMER_SHOW_FULL"));
        assertEquals(2000, remoteConfig.getLong("VIDEO_MAKER_TIME_DELAY_DECREASE_RPM"));
        assertEquals(1, remoteConfig.getLong("VIDEO_MAKER_REQUEST_NAVIGATE_AD"));
        assertFalse(remoteConfig.getBoolean("VIDEO_MAKER_ENABLE_DECREASE_RPM"));
    }
}
