package lansatix.util;

import android.util.Log;

/**
 * Static logging over android.util.Log. Nothing is written while debug is off
 * (Application.onCreate turns it off for release).
 */
public class Logger {

    /**
     * Starts true, so anything logged before setDebug(false) runs is still written; that holds for
     * every method below.
     */
    private static boolean debug = true;

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static void log(String tag, String msg) {
        if (debug) Log.d(tag, msg);
    }

    public static void verbose(String tag, String msg) {
        if (debug) Log.v(tag, msg);
    }

    public static void info(String tag, String msg) {
        if (debug) Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        if (debug) Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        if (debug) Log.e(tag, msg);
    }
}
