package lansatix.util;

import android.content.Context;

/**
 * Holds the application context for the helpers that are called without one (toasts, ...).
 * Set once from Application.onCreate.
 */
public class AppContext {

    private static Context context;

    public static void init(Context ctx) {
        // The application context is kept, so no activity is held; get returns null until init
        // runs.
        context = ctx.getApplicationContext();
    }

    public static Context get() {
        return context;
    }
}
