package datetime;

import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.model.VTimeFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates and times in the display format the user chose in the app's settings, else in that of the
 * current language, taken from VTimeFormat.LIST (loaded at start-up); without a list entry,
 * ISO-like patterns are used.
 */
public class DateUtils {

    /**
     * The entry of the chosen time format (ConfigMgr.setTimeFormat), else the one whose langStr is
     * the current locale ("en_US"), else the first with the same language, else the first entry;
     * null when the list is empty.
     */
    private static VTimeFormat currentFormat() {
        if (DalterexSDK.configMgr != null && DalterexSDK.configMgr.getTimeFormatIndex() >= 0) {
            for (VTimeFormat f : VTimeFormat.LIST) {
                if (f.full.equals(DalterexSDK.configMgr.config.timeFormat)) {
                    return f;
                }
            }
        }
        Locale locale = Locale.getDefault();
        VTimeFormat sameLanguage = null;
        for (VTimeFormat f : VTimeFormat.LIST) {
            if (f.langStr.equalsIgnoreCase(locale.toString())) {
                return f;
            }
            if (sameLanguage == null && f.langStr.toLowerCase(Locale.ENGLISH).startsWith(locale.getLanguage() + "_")) {
                sameLanguage = f;
            }
        }
        if (sameLanguage != null) {
            return sameLanguage;
        }
        return VTimeFormat.LIST.isEmpty() ? null : VTimeFormat.LIST.get(0);
    }

    private static String format(long millis, String pattern, String fallback) {
        String p = pattern == null || pattern.isEmpty() ? fallback : pattern;
        return new SimpleDateFormat(p, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * The time of day; full adds the seconds (en_US: "3:04:05 PM", else "3:04 PM").
     */
    public static String formatTime(long millis, boolean full) {
        VTimeFormat f = currentFormat();
        if (full) {
            return format(millis, f == null ? null : f.time, "HH:mm:ss");
        }
        return format(millis, f == null ? null : f.timeLessSecond, "HH:mm");
    }

    /**
     * The date; full adds the year (en_US: "6/15/2024", else "6/15").
     */
    public static String formatDate(long millis, boolean full) {
        VTimeFormat f = currentFormat();
        if (full) {
            return format(millis, f == null ? null : f.date, "yyyy-MM-dd");
        }
        return format(millis, f == null ? null : f.dayOfMonth, "MM-dd");
    }

    /**
     * Midnight (local time) at the start of the day dayOffset days after date's day; 0 gives the
     * start of date's own day, -1 that of the day before.
     */
    public static Date getDayStart(Date date, int dayOffset) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, dayOffset);
        return c.getTime();
    }

    /**
     * Whether millis falls on the day dayOffset days from today (0 today, -1 yesterday).
     */
    public static boolean isDayOffset(long millis, int dayOffset) {
        long start = getDayStart(new Date(), dayOffset).getTime();
        return millis >= start && millis < getDayStart(new Date(), dayOffset + 1).getTime();
    }

    /**
     * The date, then the time of day; full as in formatDate and formatTime.
     */
    public static String formatDateTime(long millis, boolean full) {
        return formatDate(millis, full) + " " + formatTime(millis, full);
    }
}
