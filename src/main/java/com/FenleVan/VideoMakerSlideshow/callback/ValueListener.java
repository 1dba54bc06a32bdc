/*
 * Single-method callback reporting one changed integer value to its owner.
 */
package com.FenleVan.VideoMakerSlideshow.callback;

public interface ValueListener {
    void onValueChanged(int value);
}
