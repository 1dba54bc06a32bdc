/*
 * Single-method callback invoked with no arguments when permission handling completes.
 */
package com.FenleVan.VideoMakerSlideshow.callback;

public interface PermissionCallback {
    void onDonePermission();
}
