/*
 * Keeps one Google Analytics tracker in a lazily created singleton. getTracker must be called
 * before trackAppStart, because trackAppStart uses the tracker and context that getTracker stores,
 * and it sends a screen view named after the app's package.
 */
package com.privoza.analytics;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class GoogleAnalyticsTracker {

    private static GoogleAnalyticsTracker instance;
    private Tracker tracker;
    private Context context;

    public static GoogleAnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new GoogleAnalyticsTracker();
        }
        return instance;
    }

    /**
     * The context is replaced on every call, but the tracker is created only once, so a tracking
     * code passed on a later call is ignored.
     */
    public synchronized Tracker getTracker(Context context, String trackingCode) {
        this.context = context;
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this.context).newTracker(trackingCode);
        }
        return tracker;
    }

    public synchronized void trackAppStart() {
        tracker.setScreenName(context.getPackageName());
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
