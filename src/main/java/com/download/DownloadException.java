package com.download;

/**
 * Why a request failed: an HTTP error status, or the exception the call ended with.
 */
public class DownloadException extends Exception {

    /**
     * cause is null for an HTTP error status. The message then holds the code and the reason, as
     * in "HTTP 404 Not Found".
     */
    public DownloadException(String message, Throwable cause) {
        super(message, cause);
    }
}
