// Stand-in for Google Analytics' Tracker (not served here): keeps the screen name, sends nothing.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    private String screenName;

    Tracker() {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        // Hits are not recorded or sent.
    }
}
