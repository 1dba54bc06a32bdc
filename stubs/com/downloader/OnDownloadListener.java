// Stand-in for PRDownloader (com.mindorks.android:prdownloader, not served here).
package com.downloader;

/**
 * Called on the main thread once the file is in place, or when the download failed.
 */
public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
