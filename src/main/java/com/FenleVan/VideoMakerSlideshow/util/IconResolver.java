/*
 * Maps editor UI states to drawable resource IDs: a tool tab, a transition style, or a
 * text-editing sub-tool, each described by its own nested enum. The tab and text-tool lookups
 * return a highlighted or plain variant depending on the selected flag, while transition icons
 * have a single variant. Each lookup is a plain switch with no shared state, so the same input
 * always yields the same ID.
 */
package com.FenleVan.VideoMakerSlideshow.util;

import com.videomaker.photos.music.videoeditor.slideshow.R;

public class IconResolver {

    /**
     * Every ToolTab constant has its own case; the selected flag picks the highlighted drawable,
     * so MUSIC with selected true gives icon_music_selected.
     */
    public static int getToolIcon(ToolTab tab, boolean selected) {
        int idRes;
        switch (tab) {
            case THEME:
                idRes = selected ? R.drawable.icon_theme_selected : R.drawable.icon_theme;
                break;
            case DURATION:
                idRes = selected ? R.drawable.icon_duration_selected : R.drawable.icon_duration;
                break;
            case MUSIC:
                idRes = selected ? R.drawable.icon_music_selected : R.drawable.icon_music;
                break;
            case STICKER:
                idRes = selected ? R.drawable.icon_sticker_selected : R.drawable.icon_sticker;
                break;
            case FILTER:
                idRes = selected ? R.drawable.icon_filter_selected : R.drawable.icon_filter;
                break;
            case SUBTITLE:
                idRes = selected ? R.drawable.icon_text_selected : R.drawable.icon_text;
                break;
            case TRANSITION:
                idRes = selected ? R.drawable.icon_transition_selected : R.drawable.icon_transition;
                break;
            default:
                idRes = selected ? R.drawable.icon_theme_selected : R.drawable.icon_theme;
                break;
        }
        return idRes;
    }

    /**
     * BOARD has no case and reaches default, which returns ic_transition_board, while NONE uses
     * the generic ic_filter_none icon.
     */
    public static int getTransitionIcon(TransitionStyle style) {
        int idRes;
        switch (style) {
            case NONE:
                idRes = R.drawable.ic_filter_none;
                break;
            case RANDOM:
                idRes = R.drawable.ic_transition_random;
                break;
            case CLOCK:
                idRes = R.drawable.ic_transition_clock;
                break;
            case CIRCLE:
                idRes = R.drawable.ic_transition_circle;
                break;
            case BLINDV:
                idRes = R.drawable.ic_transition_blind_v;
                break;
            case FADE:
                idRes = R.drawable.ic_transition_fade;
                break;
            case DISSOLVE:
                idRes = R.drawable.ic_transition_dissolve;
                break;
            case ZOOM:
                idRes = R.drawable.ic_transition_zoom;
                break;
            case SLIDE:
                idRes = R.drawable.ic_transition_slide;
                break;
            case FLASHW:
                idRes = R.drawable.ic_transition_flashw;
                break;
            case FLASHB:
                idRes = R.drawable.ic_transition_flashb;
                break;
            case BLINDH:
                idRes = R.drawable.ic_transition_blind_h;
                break;
            default:
                idRes = R.drawable.ic_transition_board;
                break;
        }
        return idRes;
    }

    /**
     * NONE uses the text-specific duration icons ending in _txt, while default falls back to the
     * plain duration icons used by the tool tabs.
     */
    public static int getTextToolIcon(TextTool textTool, boolean selected) {
        int idRes;
        switch (textTool) {
            case NONE:
                idRes = selected ? R.drawable.icon_duration_selected_txt : R.drawable.icon_duration_txt;
                break;
            case FONT:
                idRes = selected ? R.drawable.icon_font_selected : R.drawable.icon_font;
                break;
            case FONT_STYLE:
                idRes = selected ? R.drawable.icon_style_selected : R.drawable.icon_style;
                break;
            case COLOR:
                idRes = selected ? R.drawable.icon_color_text_selected : R.drawable.icon_color_text;
                break;
            case FX:
                idRes = selected ? R.drawable.icon_shadow_selected : R.drawable.icon_shadow;
                break;
            case ANIMATION:
                idRes = selected ? R.drawable.icon_trasition_text_selected : R.drawable.icon_transition_text;
                break;
            default:
                idRes = selected ? R.drawable.icon_duration_selected : R.drawable.icon_duration;
                break;
        }
        return idRes;
    }

    /**
     * A new constant added without a case in getToolIcon would get the theme icons from its
     * default branch.
     */
    public enum ToolTab {
        THEME,
        DURATION,
        MUSIC,
        STICKER,
        SUBTITLE,
        FILTER,
        TRANSITION
    }

    /**
     * A new constant added without a case in getTextToolIcon would show the plain duration icons.
     */
    public enum TextTool {
        NONE,
        ANIMATION,
        FONT,
        FONT_STYLE,
        COLOR,
        FX
    }

    /**
     * Only BOARD relies on the default branch of getTransitionIcon; cases match by constant name,
     * so reordering these constants leaves the mapping unchanged.
     */
    public enum TransitionStyle {
        NONE,
        RANDOM,
        CLOCK,
        CIRCLE,
        DISSOLVE,
        BLINDV,
        FADE,
        ZOOM,
        SLIDE,
        FLASHW,
        FLASHB,
        BLINDH,
        BOARD
    }
}
