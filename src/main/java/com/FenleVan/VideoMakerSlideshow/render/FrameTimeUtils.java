/*
 * Turns a slide index into a start and end frame number, and checks whether a frame number lies
 * within 15 frames of either bound. It also formats a millisecond timestamp as text.
 */
package com.FenleVan.VideoMakerSlideshow.render;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FrameTimeUtils {
    /**
     * Both bounds are inclusive, so for a slide starting at 150 this is true for frames 150
     * through 165.
     */
    static boolean isNearStart(int index, int n) {
        int[] c = getFrameBounds(index);
        float out = 15.0F;
        return n >= c[0] && n <= c[0] + out;
    }

    static boolean isNearEnd(int index, int n) {
        int[] c = getFrameBounds(index);
        float out = 15.0F;
        return n >= c[1] - out && n <= c[1];
    }

    /**
     * Slides advance by secondsPerImage minus half a second but last the full secondsPerImage, so
     * neighbours overlap; with 3 seconds, index 2 gives start 2*2.5*30=150 and end 150+90=240.
     */
    public static int[] getFrameBounds(int index) {
        int start = (int) (index * (SlideshowRenderer.secondsPerImage - 0.5F) * 30);
        int end = (int) (start + SlideshowRenderer.secondsPerImage * 30);
        return new int[]{start, end};
    }

    /**
     * The hh field gives a 12-hour clock with no AM/PM marker; if formatting throws, the fixed
     * text "xx" is returned instead.
     */
    public static String formatTimestamp(long timestamp) {
        try {
            String pattern = "MM-dd-yyyy_hh-mm-ss";
            SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.US);
            Date date = new Date(timestamp);
            return dateFormat.format(date);
        } catch (Exception e) {
            return "xx";
        }
    }
}
