package com.FenleVan.VideoMakerSlideshow.render;

import android.content.Context;

public class RenderSession {
    /** Stops the running ffmpeg job. */
    public static void release(Context context) {
        // Same effect as RenderTask.cancel; both end in FfmpegRunner.cancel.
        FfmpegRunner.cancel(context);
    }
}
