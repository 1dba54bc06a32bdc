// Stand-in for Facebook Audience Network's internal AdInternalSettings (6.x API; not served here): keeps
// the test mode and test devices set; no ads are served either way.
package com.facebook.ads.internal.settings;

import java.util.HashSet;
import java.util.Set;

public class AdInternalSettings {

    private static boolean testMode = false;
    private static final Set<String> testDevices = new HashSet<>();

    public static void setTestMode(boolean isTestMode) {
        testMode = isTestMode;
    }

    public static void addTestDevice(String deviceIdHash) {
        testDevices.add(deviceIdHash);
    }
}
