package sh.lilith.lilithchat.lib.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeAgo {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * How long ago a time in milliseconds was: "just now" under a minute, then minutes, hours and
     * days up to a week; older times (and times in the future) as their date, e.g. "2024-05-17".
     */
    public static String format(long ts) {
        long diff = System.currentTimeMillis() - ts;
        // Each branch checks diff >= 0, so future times fall through to the date.
        if (diff >= 0 && diff < MINUTE) {
            return "just now";
        } else if (diff >= 0 && diff < HOUR) {
            // Whole units rounded down, e.g. 119 seconds gives "1 min ago".
            return (diff / MINUTE) + " min ago";
        } else if (diff >= 0 && diff < DAY) {
            return (diff / HOUR) + " h ago";
        } else if (diff >= 0 && diff < 7 * DAY) {
            return (diff / DAY) + " d ago";
        }
        // The date is in the device's time zone, unlike getPathSegment, which uses UTC.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date(ts));
    }

    /**
     * Today's date in UTC as a path segment, e.g. "20240517", so uploads are grouped by day.
     */
    public static String getPathSegment() {
        // A new format on each call, because SimpleDateFormat is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
