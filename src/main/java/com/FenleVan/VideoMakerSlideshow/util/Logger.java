/*
 * Wraps android.util.Log at debug, error and info levels, dropping every message while the shared
 * settings switch is off. The switch starts on, and setLoggingEnabled changes it for all callers
 * in the process.
 */
package com.FenleVan.VideoMakerSlideshow.util;

import android.util.Log;

public class Logger {
    /**
     * One static instance, so a single toggle affects every log call.
     */
    static LogSettings settings = new LogSettings() {
    };

    public static void setLoggingEnabled(boolean enabled)
    {
        if (settings != null)
        {
            settings.setEnabled(enabled);
        }
    }

    public static void debug(String tag, String message)
    {
        if (settings.getEnabled())
        {
            Log.d(tag, message);
        }
    }

    public static void error(String tag, String message)
    {
        if (settings.getEnabled())
        {
            Log.e(tag, message);
        }
    }

    public static void errorWithThrowable(String tag, String message, Throwable t)
    {
        if (settings.getEnabled())
        {
            Log.e(tag, message, t);
        }
    }

    public static void info(String tag, String message)
    {
        if (settings.getEnabled())
        {
            Log.i(tag, message);
        }
    }
}
