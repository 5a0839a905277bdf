/*
 * Checks the text formatting helpers: durations as mm:ss from milliseconds or from seconds, and
 * titles cut to a length with trailing dots.
 */
package com.jieli.bluetooth.box.framework;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class JL_FormatHelperTest {

    @Test
    public void formatDurationTakesMillisecondsAndDoesNotRollMinutesIntoHours() {
        assertEquals("02:05", JL_FormatHelper.formatDuration(125000));
        // 3725000 ms is 3725 s, that is 62 minutes and 5 seconds, kept as minutes.
        assertEquals("62:05", JL_FormatHelper.formatDuration(3725000));
    }

    @Test
    public void formatDurationDeviceMusicTakesSeconds() {
        assertEquals("02:05", JL_FormatHelper.formatDurationDeviceMusic(125));
    }

    @Test
    public void formatTitleAddsDotsOnlyWhenItCuts() {
        assertEquals("Hello...", JL_FormatHelper.formatTitle("Hello world", 5));
        assertEquals("Hello", JL_FormatHelper.formatTitle("Hello", 5));
    }

    @Test(expected = StringIndexOutOfBoundsException.class)
    public void formatTitleThrowsOnANegativeLength() {
        JL_FormatHelper.formatTitle("Hello", -1);
    }
}
