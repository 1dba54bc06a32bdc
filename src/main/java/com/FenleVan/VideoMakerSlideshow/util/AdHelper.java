/*
 * Passes the given event to the AudioFileManager singleton obtained from the activity, with null
 * as logEvent's second argument.
 */
package com.FenleVan.VideoMakerSlideshow.util;

import android.app.Activity;

import com.privoza.analytics.AnalyticsEvent;
import com.privoza.analytics.AudioFileManager;

public class AdHelper {
    public static void showAd(Activity activity, AnalyticsEvent onAfterCallback) {
        AudioFileManager.getInstance(activity).logEvent(onAfterCallback, null);
    }
}
