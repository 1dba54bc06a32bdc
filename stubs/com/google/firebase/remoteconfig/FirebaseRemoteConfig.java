// Stand-in for Firebase Remote Config (not served here): there is no server, so every fetch
// completes unsuccessfully and the values read are the defaults the app set.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private final Map<String, Object> defaults = new HashMap<>();
    private FirebaseRemoteConfigSettings settings;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    private FirebaseRemoteConfig() {
    }

    public synchronized void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    /**
     * Replaces all defaults; a null map clears them.
     */
    public synchronized void setDefaults(Map<String, Object> defaults) {
        this.defaults.clear();
        if (defaults != null) {
            this.defaults.putAll(defaults);
        }
    }

    public Task<Void> fetch(long cacheExpirationSeconds) {
        return Tasks.forException(new Exception("Remote Config fetch failed: no server"));
    }

    /**
     * No fetch ever succeeds, so there is never anything to activate.
     */
    public boolean activateFetched() {
        return false;
    }

    /**
     * A missing key or a value that is not a number reads as 0.
     */
    public synchronized long getLong(String key) {
        Object value = defaults.get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value != null) {
            try {
                return Long.parseLong(value.toString().trim());
            } catch (NumberFormatException ignored) {
            }
        }
        return 0L;
    }

    /**
     * A missing key reads as false; strings read as true for "true", "1", "yes" and "on".
     */
    public synchronized boolean getBoolean(String key) {
        Object value = defaults.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value != null) {
            String s = value.toString().trim().toLowerCase();
            // Firebase also reads "t" and "y" as true, but here they read false.
            return s.equals("true") || s.equals("1") || s.equals("yes") || s.equals("on");
        }
        return false;
    }
}
