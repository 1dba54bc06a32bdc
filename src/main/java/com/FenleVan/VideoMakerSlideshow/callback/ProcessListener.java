package com.FenleVan.VideoMakerSlideshow.callback;

/**
 * Follows a background process: onStarted when it begins, onProgress in percent, onMessage for
 * log text without a progress time, onOutput with the result once it is done, onError when it fails.
 */
public interface ProcessListener {
    void onError();

    void onMessage(String message);

    void onOutput(String output);

    void onProgress(int progress);

    void onStarted(String status);
}
