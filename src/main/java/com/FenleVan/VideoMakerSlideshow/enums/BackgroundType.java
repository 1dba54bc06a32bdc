/*
 * Two kinds of background: a plain color or an artwork.
 */
package com.FenleVan.VideoMakerSlideshow.enums;

public enum BackgroundType {
    COLOR, ARTWORK
}
