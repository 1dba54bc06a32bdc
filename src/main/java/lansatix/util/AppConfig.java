package lansatix.util;

/**
 * Library-wide switches. Remote loading is on by default: lists are fetched from the server
 * first, and the cached copy is the fallback.
 */
public class AppConfig {

    private static AppConfig instance;

    private boolean remoteEnabled = true;

    /**
     * Synchronized so threads racing on the first call still get one shared instance.
     */
    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    public boolean isRemoteEnabled() {
        return remoteEnabled;
    }
}
