package com.FenleVan.VideoMakerSlideshow.render;

import android.content.Context;

public class RenderTask {
    /** Stops the running ffmpeg job. */
    public static void cancel(Context context) {
        // Same effect as RenderSession.release.
        FfmpegRunner.cancel(context);
    }
}
