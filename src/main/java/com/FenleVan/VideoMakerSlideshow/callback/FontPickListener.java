/*
 * Single-method callback delivering the TransitionStyle picked as a font.
 */
package com.FenleVan.VideoMakerSlideshow.callback;

import com.FenleVan.VideoMakerSlideshow.util.IconResolver.TransitionStyle;

public interface FontPickListener {
    void onFontPicked(TransitionStyle mTextStyle);
}
