/*
 * Resizes a view proportionally to the screen width reported by the system display metrics.
 */
package com.FenleVan.VideoMakerSlideshow.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

public class ScreenScaler {

    private static DisplayMetrics getDisplayMetrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    // Scales a size designed for a 720px wide screen, keeping its aspect ratio
    public static void scaleLayout(View view, int designWidthPx, int designHeightPx) {
        // Example: a 1080px wide screen with a 360x200 design gives newW 1080*360/720 = 540 and
        // newH 540*200/360 = 300; designWidthPx must not be 0.
        int w = getDisplayMetrics().widthPixels;
        int newW = (w * designWidthPx) / 720;
        int newH = (newW * designHeightPx) / designWidthPx;
        ViewGroup.LayoutParams p = view.getLayoutParams();
        p.width = newW;
        p.height = newH;

    }
}
