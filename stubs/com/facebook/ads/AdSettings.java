// Stand-in for Facebook Audience Network's AdSettings (6.x API; not served here): keeps the test ad type
// set; no ads are served either way.
package com.facebook.ads;

public class AdSettings {

    public enum TestAdType {
        DEFAULT
    }

    private static TestAdType testAdType = TestAdType.DEFAULT;

    public static void setTestAdType(TestAdType type) {
        testAdType = type;
    }
}
