/*
 * Builds the default setting values, keyed by setting name, for callers that need a fallback when
 * a value is absent.
 */
package com.FenleVan.VideoMakerSlideshow.config;

import java.util.HashMap;

public class DefaultSettings {

    /**
     * Each call builds and returns a new map, so a caller can change it without affecting others.
     * Values are boxed Integer or Boolean, so readers must cast to the matching type.
     */
    public static HashMap<String, Object> getDefaults() {
        HashMap<String, Object> settings = new HashMap<>();

        settings.put("VIDEO_MAKER_TIMER_SHOW_FULL", 20000);
        settings.put("VIDEO_MAKER_TIME_DELAY_DECREASE_RPM", 2000);
        settings.put("VIDEO_MAKER_ENABLE_DECREASE_RPM", false);

        settings.put("ALL_REQUEST_MORE_APP", 1);
        settings.put("VIDEO_MAKER_REQUEST_CHECK_UPDATE_APP", 1);
        settings.put("VIDEO_MAKER_REQUEST_LIST_STICKER", 1);
        settings.put("VIDEO_MAKER_REQUEST_NAVIGATE_AD", 1);
        settings.put("VIDEO_MAKER_REQUEST_LIST_FONT_PACKS", 1);
        settings.put("ALL_REQUEST_VIDEO_AUDIO", 1);
        settings.put("ALL_REQUEST_VIDEO_THEME", 1);
        return settings;
    }
}
