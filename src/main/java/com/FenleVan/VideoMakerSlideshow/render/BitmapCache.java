package com.FenleVan.VideoMakerSlideshow.render;

/**
 * Holds the renderer's effect kinds. FilterType follows R.array.array_text_filter and the theme
 * JSON filter names; TransitionType and MotionType start with their "none" value, which random
 * picks skip.
 */
public class BitmapCache {
    /**
     * The declaration order must match the string array, so a value added in the middle shifts
     * every later index.
     */
    public enum FilterType {
        NONE, AMATORKA, BEAUTY, BMW, SWIRL, BRIGHTNESS, LAPLACIAN, MONOCHROME, CGA_COLORSPACE, VIGNETTE,
        WHITE_BALANCE, DILATION, KUWAHARA, RGB_DILATION, SKETCH, TOON, SMOOTH_TOON, BULGE_DISTORTION, HAZE,
        NON_MAXIMUM_SUPPRESSION, FALSE_COLOR, COLOR_BALANCE, LEVELS_FILTER_MIN, HALFTONE
    }

    /**
     * NONE must stay first, at ordinal 0, for random picks to skip it.
     */
    public enum TransitionType {
        NONE, FADE, CLOCK, CIRCLE, ZOOM, FLASH_W, FLASH_B, SLIDE_RIGHT, SLIDE_UP, SLIDE_LEFT, SLIDE_DOWN,
        BLIND_H, BLIND_V, BOARD, DISSOLVE
    }

    public enum MotionType {
        NONE, ZOOM_IN, ZOOM_OUT, LEFT, RIGHT, UP, DOWN
    }

    public enum AnimationType {
        NONE, FLY, FADE, GROW, FLIP_V, FLIP_H, LANDING, ROTATION, RANDOM_BAR
    }
}
