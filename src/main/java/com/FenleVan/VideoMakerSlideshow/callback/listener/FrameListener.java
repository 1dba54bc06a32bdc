/*
 * Callback that receives each frame with its background type, then one completion signal.
 */
package com.FenleVan.VideoMakerSlideshow.callback.listener;

import android.graphics.Bitmap;

import com.FenleVan.VideoMakerSlideshow.enums.BackgroundType;

public interface FrameListener {
    void onFrame(Bitmap frame, BackgroundType background);

    void onComplete();
}
