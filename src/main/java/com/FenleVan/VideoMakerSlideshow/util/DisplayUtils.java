/*
 * Measures the physical screen size in pixels and converts dp values to pixels. getScreenWidth and
 * getScreenHeight both read the DisplaySize built by getDisplaySize, so they share its zero result
 * on failure.
 */
package com.FenleVan.VideoMakerSlideshow.util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class DisplayUtils {

    private static final String TAG = "l";

    private DisplayUtils() {
    }

    public static int getScreenHeight(final Context context) {
        return DisplayUtils.getDisplaySize(context).getHeight();
    }

    public static int getScreenWidth(final Context context) {
        return DisplayUtils.getDisplaySize(context).getWidth();
    }

    /**
     * On API 17 and up, getRealMetrics supplies the size. Older releases fall back to getRawWidth
     * and getRawHeight, which are looked up on Display by reflection.
     */
    public static DisplaySize getDisplaySize(final Context context) {
        Method mGetRawH = null, mGetRawW = null;
        final WindowManager windowManager =
                (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final Display display = windowManager.getDefaultDisplay();

        // includes window decorations (statusbar bar/menu bar)
        if (Build.VERSION.SDK_INT >= 17) {
            final DisplayMetrics metrics = new DisplayMetrics();
            display.getRealMetrics(metrics);
            return new DisplaySize(metrics.widthPixels, metrics.heightPixels);
        }

        // Any lookup or invocation failure is logged and reported as 0 by 0, so a zero size means
        // the size could not be read.
        try {
            mGetRawH = Display.class.getMethod("getRawHeight");
            mGetRawW = Display.class.getMethod("getRawWidth");
        } catch (final NoSuchMethodException e) {
            Logger.errorWithThrowable(TAG, "NoSuchMethodException error: ", e);
            return new DisplaySize(0, 0);
        }

        try {
            return new DisplaySize((Integer) mGetRawW.invoke(display), (Integer) mGetRawH
                    .invoke(display));
        } catch (final IllegalAccessException | IllegalArgumentException |
                InvocationTargetException e) {
            Logger.errorWithThrowable(TAG, "error: ", e);
            return new DisplaySize(0, 0);
        }
    }

    /**
     * Immutable width and height pair in pixels; it has no setters.
     */
    public static class DisplaySize {

        private int width, height;

        public DisplaySize(final int width, final int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    /**
     * Converts dp units to actual device pixels. This method rounds values down.
     *
     * @param context A context for access to resources.
     * @param dp      An integer indicating a dp unit value.
     *
     * @return An integer representing the raw pixels on the device.
     */
    public static int dpToPx(final Context context, final int dp) {
        // densityDpi divided by 160 gives the scale: 480 dpi yields 3.0, so 10 dp becomes 30 px.
        final float dpScale = context.getResources().getDisplayMetrics().densityDpi / 160f;

        // The cast truncates toward zero: at 420 dpi the scale is 2.625, so 3 dp gives 7.875 and
        // returns 7.
        return (int) ((dp * dpScale));
    }
}
