/*
 * Single-method callback passing one message string to its listener.
 */
package com.FenleVan.VideoMakerSlideshow.callback;

public interface MessageListener {
    void onMessage(String message);
}
