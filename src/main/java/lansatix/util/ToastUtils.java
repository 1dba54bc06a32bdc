package lansatix.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts shown with the application context from AppContext, so callers need no Context.
 * Safe to call from any thread: the toast is shown on the main thread.
 */
public class ToastUtils {

    public static void show(int resId) {
        show(resId, Toast.LENGTH_SHORT);
    }

    public static void show(final int resId, final int duration) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppContext.get(), resId, duration).show();
            }
        });
    }

    public static void show(final String text) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppContext.get(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private static void runOnMain(Runnable action) {
        // On the main thread the toast is shown at once, in step with the caller.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            // From any other thread the toast is posted and shows only after the main thread
            // reaches it.
            new Handler(Looper.getMainLooper()).post(action);
        }
    }
}
