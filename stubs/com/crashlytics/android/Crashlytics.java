// Stand-in for Crashlytics (com.crashlytics.android, the Fabric kit, not served here): records nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    public static void log(String message) {
        // Nothing is recorded or sent.
    }
}
