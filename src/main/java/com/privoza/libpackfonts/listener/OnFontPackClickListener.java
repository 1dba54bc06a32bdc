/*
 * Callback that receives the clicked font pack and its adapter position.
 */
package com.privoza.libpackfonts.listener;

import com.privoza.networklibs.core.model.FontPacks;

public interface OnFontPackClickListener {
    void onFontPackClick(FontPacks fontPack, int position);
}
