package com.FenleVan.VideoMakerSlideshow.trimmer;

/**
 * Generic two-value callback; despite the parameter names, T and V can be any types.
 */
public interface SingleCallback<T, V> {
    void onSingleCallback(T bitmap, V position);
}
