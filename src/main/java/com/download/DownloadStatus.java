package com.download;

/**
 * Life cycle of a NetworkRequest: QUEUED when RequestManager takes it, RUNNING while the call is
 * made, then COMPLETED or CANCELLED.
 */
public enum DownloadStatus {
    QUEUED,
    RUNNING,
    COMPLETED,
    /**
     * The runner checks for this before, during and after the call. Once it is set, it reports
     * nothing more.
     */
    CANCELLED
}
