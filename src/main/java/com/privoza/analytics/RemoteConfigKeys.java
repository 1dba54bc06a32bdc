/*
 * Builds Remote Config settings and records a matching cache expiration in shared static fields
 * that other code can read.
 */
package com.privoza.analytics;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class RemoteConfigKeys {

    public static int cacheExpiration = 3600;
    public static int defaultCacheExpiration = 3600;

    /**
     * When enabled, cacheExpiration becomes 0 and the minimum fetch interval is set to
     * defaultCacheExpiration (3600 seconds); when disabled, it goes back to 3600 and library
     * defaults apply.
     */
    public static FirebaseRemoteConfigSettings buildSettings(boolean enable) {
        if (enable) {
            cacheExpiration = 0;
            return new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(defaultCacheExpiration).build();
        } else {
            cacheExpiration = 3600;
            return new FirebaseRemoteConfigSettings.Builder().build();
        }
    }
}
