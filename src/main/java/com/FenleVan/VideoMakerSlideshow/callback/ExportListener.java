/*
 * Single-method callback delivering an export's path, size, text and percent dimensions.
 */
package com.FenleVan.VideoMakerSlideshow.callback;

public interface ExportListener {
    void onExportDone(String path, int size, String text, int percent_width, int percent_height);
}
