/*
 * Wraps one private SharedPreferences file with typed getters and setters. init must run first:
 * prefs stays null until then, so any earlier call throws NullPointerException.
 */
package lansatix.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Process-wide key/value store: one SharedPreferences file, opened in init from
 * Application.onCreate. Every screen and library reads and writes the same keys through it.
 */
public class PreferenceUtils {

    private static final String PREFS_NAME = "lansatix_prefs";

    private static SharedPreferences prefs;

    public static void init(Context context) {
        // The application context keeps the stored preferences object from holding a passed-in
        // activity.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a getter right
        // after sees the new value; every put method works the same way.
        prefs.edit().putString(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

}
