/*
 * Wraps Firebase Analytics and Remote Config in a lazily created singleton and adds static
 * Crashlytics helpers for setup and error logging. The first getInstance call creates both
 * Firebase handles from its context. logEvent forwards events by their toString name, and
 * fetchRemoteConfig applies settings from RemoteConfigKeys along with the given defaults, then
 * returns the config object.
 */
package com.privoza.analytics;

import android.content.Context;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

import java.util.HashMap;

public class AudioFileManager {
    private static AudioFileManager instance;
    private FirebaseAnalytics firebaseAnalytics;
    private FirebaseRemoteConfig remoteConfig;

    /**
     * Only the context from the first call is used; contexts passed on later calls are ignored.
     */
    public static AudioFileManager getInstance(Context context) {
        if (instance == null) {
            instance = new AudioFileManager(context);
        }
        return instance;
    }

    private AudioFileManager(Context context) {
        initialize(context);
    }

    private void initialize(Context context) {
        this.firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        this.remoteConfig = FirebaseRemoteConfig.getInstance();
    }

    public void logEvent(AnalyticsEvent analyticsEvent, Bundle params) {
        if (firebaseAnalytics != null) {
            // The event's toString result becomes the analytics event name, so it must stay a name
            // Firebase accepts.
            firebaseAnalytics.logEvent(analyticsEvent.toString(), params);
        }
    }

    public static void initCrashlytics(Context context, boolean enable) {
        Fabric.with(new Fabric.Builder(context)
                .kits(new Kit[]{new Crashlytics()})
                .debuggable(enable)
                .build());
    }

    public static void logError(String tag, String message) {
        // Each message is prefixed with the tag and " Error: ", so tag "Net" and message "timeout"
        // log "Net Error: timeout".
        Crashlytics.log(tag + " Error: " + message);
    }

    /**
     * Configures settings and defaults without starting a fetch; the caller triggers a fetch
     * through the returned object.
     */
    public FirebaseRemoteConfig fetchRemoteConfig(boolean enableFetch, HashMap<String, Object> defaultValues) {
        remoteConfig.setConfigSettings(RemoteConfigKeys.buildSettings(enableFetch));
        remoteConfig.setDefaults(defaultValues);
        return remoteConfig;
    }
}
