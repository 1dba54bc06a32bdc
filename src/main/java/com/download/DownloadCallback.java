package com.download;

/**
 * Result of an enqueued request, delivered on the callbacks executor (the main thread).
 */
public interface DownloadCallback {
    void onError(DownloadException e);

    void onComplete();
}
