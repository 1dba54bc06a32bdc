package com.FenleVan.VideoMakerSlideshow.ads;

/**
 * Enum for different ad placement scenarios
 */
public enum AdPlacement {
    /**
     * Each of the three single placements fills one numbered AdMob slot and one numbered Facebook
     * layout slot in AdManager.
     */
    PICK_IMAGE_DETAIL,
    PICK_IMAGE_STICKER,
    PICK_IMAGE_CATEGORY,
    /**
     * Load all ads
     */
    ALL;
}
