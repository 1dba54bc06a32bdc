// Stand-in for PRDownloader (com.mindorks.android:prdownloader, not served here).
package com.downloader;

/**
 * Bytes written so far and the file's full size (-1 when the server does not say).
 */
public class Progress {

    public long currentBytes;
    public long totalBytes;

    public Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }
}
