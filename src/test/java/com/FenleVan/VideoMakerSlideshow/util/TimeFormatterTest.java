package com.FenleVan.VideoMakerSlideshow.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeFormatterTest {

    /** The join command's -ss and -t values: hh:mm:ss, hours wrapped at a day. */
    @Test
    public void joinCommandTimesAreHoursMinutesSeconds() {
        assertEquals("00:00:07", TimeFormatter.formatHoursMinutesSeconds(7));
        assertEquals("01:01:01", TimeFormatter.formatHoursMinutesSeconds(3661));
        // 90061 s is 25 h 1 min 1 s; the hour wraps to 01, so it matches 3661.
        assertEquals("01:01:01", TimeFormatter.formatHoursMinutesSeconds(90061));
    }

    /** The player's clock: mm:ss with minutes not wrapped, and 00:00 for nothing played. */
    @Test
    public void playerClockIsMinutesSeconds() {
        // 3725 s is 62 min 5 s; minutes keep counting past the hour.
        assertEquals("62:05", TimeFormatter.formatMinutesSeconds(3725));
        assertEquals("00:09", TimeFormatter.formatMinutesSeconds(9));
        assertEquals("00:00", TimeFormatter.formatMinutesSeconds(0));
        // Negative input gives 00:00, like zero.
        assertEquals("00:00", TimeFormatter.formatMinutesSeconds(-4));
    }
}
