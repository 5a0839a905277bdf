/*
 * Static helpers that turn durations into zero-padded mm:ss text and shorten titles with a
 * trailing ellipsis.
 */
package com.jieli.bluetooth.box.framework;

public class JL_FormatHelper {

    /**
     * Takes milliseconds, and minutes do not wrap at 60, so 3723000 gives 62:03.
     */
    public static String formatDuration(int duration) {
        int seconds = (duration / 1000) % 60;
        int minute = (duration / 1000) / 60;

        return (minute < 10 ? ("0" + minute) : minute) + ":" + (seconds < 10 ? ("0" + seconds) : seconds);
    }

    /**
     * Takes whole seconds, so 125 gives 02:05.
     */
    public static String formatDurationDeviceMusic(int duration) {
        int seconds = duration % 60;
        int minute = duration / 60;

        return (minute < 10 ? ("0" + minute) : minute) + ":" + (seconds < 10 ? ("0" + seconds) : seconds);
    }

    public static String formatTitle(String title, int len) {
        // title must be non-null; "Hello World" with len 5 gives "Hello...".
        int maxLength = len < title.length() ? len : title.length();
        String str = title.substring(0, maxLength);

        if (maxLength < title.length()){
            str += "...";
        }

        return str;
    }

}
