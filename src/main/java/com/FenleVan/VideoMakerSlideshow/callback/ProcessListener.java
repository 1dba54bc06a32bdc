package com.FenleVan.VideoMakerSlideshow.callback;

/**
 * Follows a background process from start, through output and progress, to success or failure.
 */
public interface ProcessListener {
    void onFailure(String result);

    void onOutput(String output);

    void onProgress(int progress);

    void onStart();

    void onSuccess(String result);
}
