package com.FenleVan.VideoMakerSlideshow.callback;

import com.FenleVan.VideoMakerSlideshow.util.Logger;
import com.github.hiteshsondhi88.libffmpeg.g;

/**
 * Sends every ffmpeg callback to the debug log under the tag "TAGG".
 */
public class FfmpegLogListener implements g {
    private final String tag = "TAGG";

    @Override
    public void a() {
        // Only logs the event name, since no message comes with it.
        Logger.debug("TAGG", "onStart");
    }

    @Override
    public void b() {
        Logger.debug("TAGG", "onProgress");
    }

    public FfmpegLogListener() {
    }

    @Override
    public void a(String message) {
        Logger.debug("TAGG", message);
    }

    @Override
    public void b(String message) {
        Logger.debug("TAGG", message);
    }

    @Override
    public void c(String message) {
        Logger.debug("TAGG", message);
    }
}
