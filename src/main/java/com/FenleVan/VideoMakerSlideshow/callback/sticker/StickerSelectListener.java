package com.FenleVan.VideoMakerSlideshow.callback.sticker;

import android.graphics.Bitmap;

import com.FenleVan.VideoMakerSlideshow.enums.BackgroundType;

/**
 * Implemented by the screen hosting the sticker pages: a tapped sticker, and a pack that finished
 * downloading.
 */
public interface StickerSelectListener {
    /**
     * Called with the tapped sticker's bitmap and its BackgroundType.
     */
    void onStickerAdded(Bitmap sticker, BackgroundType type);

    /**
     * Called when a pack finished downloading; carries no data.
     */
    void onStickerChanged();
}
