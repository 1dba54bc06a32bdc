package com.FenleVan.VideoMakerSlideshow.ui.view;

/**
 * Holds the colour callback SlidingTabStrip draws its indicator and dividers with.
 */
public class SlidingTabLayout {

    public interface TabColorizer {
        /**
         * Both take the tab index and return a colour int.
         */
        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }
}
