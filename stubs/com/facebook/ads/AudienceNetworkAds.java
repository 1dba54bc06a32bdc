// Stand-in for Facebook Audience Network's AudienceNetworkAds (6.x API; not served here): initializing
// only records that it was done; the app never runs in the SDK's own ad process.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {

    private static boolean initialized = false;

    public static boolean isInitialized(Context context) {
        return initialized;
    }

    public static void initialize(Context context) {
        initialized = true;
    }

    /**
     * The SDK's separate ad process does not exist here.
     */
    public static boolean isInAdsProcess(Context context) {
        return false;
    }
}
