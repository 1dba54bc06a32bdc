/*
 * Briefly blocks taps inside a showing Audience Network interstitial. When the global switch is
 * on, it finds the resumed activity by reflection. If that activity is the SDK's ad activity, it
 * disables the leaf views of its window and then posts a delayed task on the work queue that
 * enables them again. Disabling happens at once inside the lookup, while enabling happens later on
 * the queue, so a call only has an effect once the ad activity is resumed. Nothing is done while
 * enabled is false, which is its default.
 */
package bazooka.ads;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import lansatix.util.WorkQueue;

import com.facebook.ads.AudienceNetworkActivity;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Whenever show an interstitial, disable views avoiding user clicks unexpected.
 * After a while, enable them back again.
 */
public class ClickGuard {
    public static int defaultDelay = 2 * 1000; //  2 seconds
    /**
     * Master switch checked by both entry points; it starts false, so guarding stays off until
     * some code sets it true.
     */
    public static boolean enabled = false;

    public static void disableViews() {
        if (!enabled) return;
        disableViewsFor(defaultDelay);
    }

    public static void disableViewsFor(long delayInMillis) {
        if (!enabled) return;

        // findDecorView disables the views as a side effect. It returns null when the resumed
        // activity is not the ad activity or the lookup fails, and in that case the delayed task
        // does nothing.
        final ViewGroup decorView = findDecorView();
        WorkQueue.getInstance().postDelayed(new WorkQueue.Work() {
            @Override
            public void onWork() {
                if (decorView != null) {
                    enableViews(decorView);
                }
            }
        }, delayInMillis);
    }

    private static void enableViews(ViewGroup decorView) {
        if (decorView == null) return;
        setChildrenEnabled(decorView, true);
    }

    /**
     * Walks the tree depth first and toggles only leaves, never the ViewGroups themselves. An
     * ImageView without an id is skipped both ways, so it stays clickable the whole time.
     */
    private static void setChildrenEnabled(ViewGroup layout, boolean enabled) {
        int numberChild = layout.getChildCount();
        for (int i = 0; i < numberChild; i++) {
            View childView = layout.getChildAt(i);
            if (childView instanceof ViewGroup) {
                setChildrenEnabled((ViewGroup) childView, enabled);
            } else if (childView instanceof ImageView) {
                int imageViewId = childView.getId();
                if (imageViewId != View.NO_ID) {
                    childView.setEnabled(enabled);
                }
            } else {
                childView.setEnabled(enabled);
            }
        }
    }

    private static ViewGroup findDecorView() {
        try {
            Activity activity = findResumedActivity();
            if (activity == null) return null;
            if (activity instanceof AudienceNetworkActivity) {
                ViewGroup decorView = (ViewGroup) ((AudienceNetworkActivity) findResumedActivity()).getWindow().getDecorView();
                setChildrenEnabled(decorView, false);
                return decorView;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the framework's private mActivities map from the current ActivityThread and returns
     * the activity of the first record whose paused field is false, in the map's iteration order.
     * A null map or no unpaused record yields null. Reflection failures propagate as exceptions,
     * which findDecorView catches and prints.
     */
    private static Activity findResumedActivity() throws Exception {
        // get current resumed activity using Reflection
        // Private classes : android.app.ActivityThread, android.app.ActivityThread.ActivityClientRecord
        Activity activity;
        Map activities;

        Class activityThreadClass = Class.forName("android.app.ActivityThread");
        Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
        Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
        activitiesField.setAccessible(true);

        activities = (Map) activitiesField.get(activityThread);

        if (activities == null) return null;

        for (Object activityRecord : activities.values()) {
            Class activityRecordClass = activityRecord.getClass();
            Field pausedField = activityRecordClass.getDeclaredField("paused");
            pausedField.setAccessible(true);
            if (!pausedField.getBoolean(activityRecord)) {
                Field activityField = activityRecordClass.getDeclaredField("activity");
                activityField.setAccessible(true);
                activity = (Activity) activityField.get(activityRecord);
                Log.d("DecreaseRPM", "CLASS NAME11 = " + activity.getLocalClassName());
                return activity;
            }
        }
        return null;
    }
}
