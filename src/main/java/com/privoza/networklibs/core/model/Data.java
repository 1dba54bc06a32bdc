package com.privoza.networklibs.core.model;

import java.util.List;

/**
 * The "data" of the font-pack, sticker and navigate-ads answers; each fills its own part.
 * getListCateSticker reads the same sticker list that getListStickers does (the cache of it).
 */
public class Data {
    private List<FontPacks> fontPacks;
    private List<ListSticker> listSticker;
    private Advertisement advertisement;

    public List<FontPacks> getFontPacks() {
        return fontPacks;
    }

    public List<ListSticker> getListStickers() {
        return listSticker;
    }

    public void setListStickers(List<ListSticker> listSticker) {
        this.listSticker = listSticker;
    }

    public List<ListSticker> getListCateSticker() {
        return listSticker;
    }

    public Advertisement getAdvertisement() {
        return advertisement;
    }
}
