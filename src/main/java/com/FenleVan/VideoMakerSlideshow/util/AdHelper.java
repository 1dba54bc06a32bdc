package com.FenleVan.VideoMakerSlideshow.util;

import android.app.Activity;

import com.privoza.ads.AdCallback;
import com.privoza.ads.AudioFileManager;

public class AdHelper {
    /**
     * Shows an ad, then runs onAfterCallback through the ad manager.
     */
    public static void showAd(Activity activity, AdCallback onAfterCallback) {
        AudioFileManager.getInstance(activity).show(onAfterCallback, null);
    }
}
