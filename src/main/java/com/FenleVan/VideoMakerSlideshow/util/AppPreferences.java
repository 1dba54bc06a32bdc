/*
 * Keeps one process-wide wrapper around the music_video_maker SharedPreferences file for storing
 * and reading booleans. The first getInstance call opens the file in private mode (0) from its
 * context. Later calls ignore their context and return the same object.
 */
package com.FenleVan.VideoMakerSlideshow.util;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {
    private static AppPreferences instance = null;
    private SharedPreferences preferences;

    public static AppPreferences getInstance(Context ctx) {
        if (instance == null) {
            instance = new AppPreferences();
            instance.preferences = ctx.getSharedPreferences("music_video_maker", 0);
        }
        return instance;
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }
}
