// Stand-in for PRDownloader (com.mindorks.android:prdownloader, not served here).
package com.downloader;

/**
 * Why a download failed: an HTTP error status or the I/O exception's message.
 */
public class Error {

    private final String message;

    public Error(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
