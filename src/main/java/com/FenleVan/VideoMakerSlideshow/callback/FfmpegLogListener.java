/*
 * Receives the lifecycle callbacks of an FFmpeg command and writes each one to the debug log under
 * one fixed tag: start, progress, success, failure and finish. It keeps no state and hands nothing
 * back to the caller, so it serves only as a logging handler.
 */
package com.FenleVan.VideoMakerSlideshow.callback;

import com.FenleVan.VideoMakerSlideshow.util.Logger;
import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;

public class FfmpegLogListener implements FFmpegExecuteResponseHandler {
    private final String tag = "TAGG";

    @Override
    public void onStart() {
        Logger.debug("TAGG", "onStart");
    }

    @Override
    public void onFinish() {
        Logger.debug("TAGG", "onFinish");
    }

    public FfmpegLogListener() {
    }

    @Override
    public void onSuccess(String message) {
        Logger.debug("TAGG", message);
    }

    @Override
    public void onProgress(String message) {
        Logger.debug("TAGG", message);
    }

    @Override
    public void onFailure(String message) {
        Logger.debug("TAGG", message);
    }
}
