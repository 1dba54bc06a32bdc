package com.FenleVan.VideoMakerSlideshow.render;

import android.content.Context;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;

import com.FenleVan.VideoMakerSlideshow.util.VideoUtils;

public class FfmpegRunner {
    /**
     * Runs one ffmpeg command line. Double-quoted runs stay one argument and lose their quotes:
     * `-i "a b.mp4"` gives [-i, a b.mp4].
     */
    public static void execute(Context context, String command, FFmpegExecuteResponseHandler handler) {
        try {
            // While another command runs, this one is dropped. The exception is only printed and
            // the handler hears nothing.
            FFmpeg.getInstance(context).execute(VideoUtils.splitCommand(command), handler);
        } catch (FFmpegCommandAlreadyRunningException e) {
            e.printStackTrace();
        }
    }

    /** Kills the running ffmpeg command, if any; its handler hears nothing more. */
    public static void cancel(Context context) {
        // Acts on the shared FFmpeg instance, so it kills any running command, not just one
        // caller's.
        FFmpeg.getInstance(context).killRunningProcesses();
    }
}
