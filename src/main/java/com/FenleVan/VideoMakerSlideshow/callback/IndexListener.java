/*
 * Single-method callback reporting a selected integer index to its owner.
 */
package com.FenleVan.VideoMakerSlideshow.callback;

public interface IndexListener {
    void onIndexSelected(int index);
}
