// Stand-in for PRDownloader (com.mindorks.android:prdownloader, not served here).
package com.downloader;

/**
 * State of a download by id. UNKNOWN is the answer for an id that was never started or whose
 * download failed.
 */
public enum Status {
    QUEUED,
    RUNNING,
    PAUSED,
    COMPLETED,
    CANCELLED,
    UNKNOWN
}
