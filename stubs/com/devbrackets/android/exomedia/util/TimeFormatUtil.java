// Replaces com.devbrackets.android.exomedia.util.TimeFormatUtil (ExoMedia 4.x fork, not served).
package com.devbrackets.android.exomedia.util;

import java.util.Locale;

public class TimeFormatUtil {

    /** Formats a duration as mm:ss, or h:mm:ss from one hour on; a negative one as --:--. */
    public static String formatMs(long milliseconds) {
        if (milliseconds < 0) {
            return "--:--";
        }
        long seconds = (milliseconds % 60000) / 1000;
        long minutes = (milliseconds % 3600000) / 60000;
        long hours = milliseconds / 3600000;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
