/*
 * Loads the FFmpeg wrapper's binary with a base response handler. If the wrapper does not support
 * the device, the stack trace is printed and init still returns normally.
 */
package com.FenleVan.VideoMakerSlideshow.util.setup;

import android.app.Application;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegNotSupportedException;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;

/** Starts the libraries nothing else starts: the FFmpeg wrapper's binary. */
public class LibrarySetup
{
    public static void init(Application application)
    {
        try
        {
            FFmpeg.getInstance(application).loadBinary(new LoadBinaryResponseHandler());
        }
        catch (FFmpegNotSupportedException e)
        {
            // Unsupported devices are not fatal here; the app goes on without the binary.
            e.printStackTrace();
        }
    }
}
