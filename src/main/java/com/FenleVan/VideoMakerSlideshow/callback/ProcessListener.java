package com.FenleVan.VideoMakerSlideshow.callback;

/**
 * Follows a background process from start, through output and progress, to success or failure.
 */
public interface ProcessListener {
    void onError();

    void onFailure(String result);

    void onOutput(String output);

    void onProgress(int progress);

    void onSuccess(String result);
}
