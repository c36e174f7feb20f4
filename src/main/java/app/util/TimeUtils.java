package app.util;

/**
 * Durations as clock text.
 */
public class TimeUtils {

    /**
     * A duration in milliseconds as "mm:ss", or "h:mm:ss" from one hour on (see
     * StringUtils.formatTime); 65000 → "01:05".
     */
    public static String formatDuration(long millis) {
        return StringUtils.formatTime(millis / 1000);
    }
}
