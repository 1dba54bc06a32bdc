/*
 * Callback set for text styling controls: integer results for alpha, outline, shadow, size and
 * stroke, a font choice with its typeface, and a reset.
 */
package com.FenleVan.VideoMakerSlideshow.callback;

import com.FenleVan.VideoMakerSlideshow.model.TextFont;

public interface TextFontListener {
    void onAlphaChanged(int result);

    void onFontSelected(int typeFace, TextFont textFont);

    void onOutlineChanged(int result);

    void onReset();

    void onShadowChanged(int result);

    void onSizeChanged(int result);

    void onStrokeChanged(int result);
}
