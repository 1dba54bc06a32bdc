// Stand-in for PRDownloader (com.mindorks.android:prdownloader, not served here): real HTTP
// downloads with OkHttp, written from the app's calls.
package com.downloader;

import com.downloader.request.DownloadRequestBuilder;
import com.downloader.request.DownloadRequestQueue;

/**
 * Entry point: download(url, dirPath, fileName) builds a request, and a started request is then
 * paused, resumed, cancelled or queried by the id start returned.
 */
public final class PRDownloader {

    private PRDownloader() {
    }

    /**
     * The library requires PRDownloader.initialize(context) first; this stub has no such step.
     */
    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }

    public static void pause(int downloadId) {
        DownloadRequestQueue.pause(downloadId);
    }

    public static void resume(int downloadId) {
        DownloadRequestQueue.resume(downloadId);
    }

    public static void cancel(int downloadId) {
        DownloadRequestQueue.cancel(downloadId);
    }

    public static Status getStatus(int downloadId) {
        return DownloadRequestQueue.getStatus(downloadId);
    }
}
