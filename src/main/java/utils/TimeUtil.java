/*
 * Formats durations and timestamps into Chinese-labelled display strings and answers simple time
 * comparisons. Timestamp formatters build a new China-locale SimpleDateFormat per call and use the
 * default time zone. formatChatTime picks its pattern by testing the time against the today and
 * yesterday ranges, which are computed from the current clock. The duration helpers split seconds
 * into hours, minutes and seconds, and the fixed-width forms cap hours at 99.
 */
package utils;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.GregorianCalendar;
import java.util.Locale;

public class TimeUtil {

    @SuppressLint("DefaultLocale")
	public static String formatDurationHours(long durationInSeconds) {

        // Result for zero or negative input: 0 hours.
        String time = "0小时";

        if (durationInSeconds > 0) {
            long hours;
            hours = durationInSeconds / 3600;

            // This holds the leftover seconds below a full hour, which become rounded tenths of an
            // hour. For 5400 s: 1 hour, and round(18000 / 3600) = 5, giving 1.5 hours.
            long mins = durationInSeconds % 3600;

            int value = (int) Math.round((double) mins * 10 / 3600);
            // Rounding can reach 10 tenths, which rolls into the hour: 3590 s gives round(35900 /
            // 3600) = 10, so the text is 1 hour.
            if (value > 9) {
                value = 0;
                hours++;
            }

            if (hours > 0) {
                if (value > 0) {
                    time = hours + "." + value + "小时";
                } else {
                    time = hours + "小时";
                }

            } else {
                if (value > 0) {
                    time = "0." + value + "小时";
                } else {
                    // Any positive duration under 180 s rounds to zero tenths but is still shown
                    // as 0.1 hours.
                    time = "0.1小时";
                }
            }
        }

        return time;
    }

    public static String formatDateMinute(long time) {

        Date date = new Date(time);
        String a = "";
        String format = "yyyy-MM-dd HH:mm";
        try {
            // No formatter instance is shared between calls or threads; any exception leaves the
            // empty string. The formatters below follow the same pattern.
            a = new SimpleDateFormat(format, Locale.CHINA).format(date);
        } catch (Exception e) {
        }

        return a;
    }

    public static String formatTimeOfDay(long time) {

        Date date = new Date(time);
        String a = "";
        String format = "HH:mm";
        try {
            a = new SimpleDateFormat(format, Locale.CHINA).format(date);
        } catch (Exception e) {
        }

        return a;
    }

    public static String formatDate(long time) {

        Date date = new Date(time);
        String a = "";
        String format = "yyyy-MM-dd";
        try {
            a = new SimpleDateFormat(format, Locale.CHINA).format(date);
        } catch (Exception e) {
        }

        return a;
    }

    public static String formatDateDot(long time) {

        Date date = new Date(time);
        String a = "";
        String format = "yyyy.MM.dd";
        try {
            a = new SimpleDateFormat(format, Locale.CHINA).format(date);
        } catch (Exception e) {
        }

        return a;
    }

    public static String formatYearMonth(long time) {

        Date date = new Date(time);
        String a = "";
        String format = "yyyy-MM";
        try {
            a = new SimpleDateFormat(format, Locale.CHINA).format(date);
        } catch (Exception e) {
        }

        return a;
    }

    @SuppressWarnings("WeakerAccess")
	public static String formatDurationZeroPad(long durationInSeconds) {

        long hours;
        hours = durationInSeconds / 3600;

        long mins = (durationInSeconds % 3600) / 60;

        long secs = durationInSeconds % 60;

        // Only hours are capped, while minutes and seconds come from the uncapped input: 360061 s
        // gives 99, 01, 01.
        if (hours > 99) {
            hours = 99;
        }

        return String.format(Locale.CHINA, "%02d小时%02d分钟%02d秒", hours, mins,
                secs);
    }

    public static String formatDurationSpaced(long durationInSeconds) {

        long hours = 0;
        hours = durationInSeconds / 3600;

        long mins = (durationInSeconds % 3600) / 60;

        long secs = durationInSeconds % 60;

        if (hours > 99) {
            hours = 99;
        }

        // %2d pads with a space instead of a zero, so 5 minutes prints as a space followed by 5.
        return String.format(Locale.CHINA, "%2d小时%2d分钟%2d秒", hours, mins,
                secs);
    }

    @SuppressWarnings("WeakerAccess")
	public static String[] splitDuration(long durationInSeconds) {
    	// Negative input is clamped to zero, so every part is two digits: 3725 s gives 01, 02, 05.
    	if(durationInSeconds < 0){
    		durationInSeconds = 0;
    	}
    	
        String[] res = new String[3];

        long hours = 0;
        hours = durationInSeconds / 3600;

        long mins = (durationInSeconds % 3600) / 60;

        long secs = durationInSeconds % 60;

        if (hours > 99) {
            hours = 99;
            res[0] = hours + "";
        } else {
            if (hours > 9) {
                res[0] = hours + "";
            } else {
                res[0] = "0" + hours;
            }
        }

        if (mins > 9) {
            res[1] = mins + "";
        } else {
            res[1] = "0" + mins;
        }
        if (secs > 9) {
            res[2] = secs + "";
        } else {
            res[2] = "0" + secs;
        }

        return res;
    }

    public static String formatChatTime(Date date) {
        long time = date.getTime();
        String format;

        if (isToday(time)) {
            Calendar cal = GregorianCalendar.getInstance();
            cal.setTime(date);
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            // Today's times get a period label and a 12-hour clock: 18 to 23 is evening, 0 to 6
            // early morning, 12 to 17 afternoon and 7 to 11 morning, so 14:30 prints as 下午 02:30.
            // Yesterday uses a 24-hour clock, and older times show month and day with no year.
            if (hour > 17) {
                format = "晚上 hh:mm";
            } else if (hour >= 0 && hour <= 6) {
                format = "凌晨 hh:mm";
            } else if (hour > 11 && hour <= 17) {
                format = "下午 hh:mm";
            } else {
                format = "上午 hh:mm";
            }

        } else if (isYesterday(time)) {
            format = "昨天 HH:mm";

        } else {
            format = "M月d日 HH:mm";

        }
        return new SimpleDateFormat(format, Locale.CHINA).format(date);
    }

    @SuppressWarnings("SameParameterValue")
	private static boolean isToday(long time) {
        TimeRange range = getTodayRange();
        // Both bounds are exclusive, so exactly midnight or the day's last millisecond is not
        // counted; isYesterday follows the same rule.
        return (time > range.getStart() && time < range.getEnd());
    }

    @SuppressWarnings("SameParameterValue")
	private static boolean isYesterday(long time) {
        TimeRange range = getYesterdayRange();
        return (time > range.getStart() && time < range.getEnd());
    }

    @SuppressWarnings("deprecation")
	public static TimeRange getYesterdayRange() {
        TimeRange range = new TimeRange();

        Calendar start = Calendar.getInstance();
        // Stepping back a day before zeroing the fields lets Calendar handle month and year
        // boundaries.
        start.add(Calendar.DATE, -1);
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        Date startDate = start.getTime();
        long startTime = startDate.getTime();

        Calendar end = Calendar.getInstance();
        end.add(Calendar.DATE, -1);
        end.set(Calendar.HOUR_OF_DAY, 23);
        end.set(Calendar.MINUTE, 59);
        end.set(Calendar.SECOND, 59);
        end.set(Calendar.MILLISECOND, 999);
        Date endDate = end.getTime();
        long endTime = endDate.getTime();

        range.setStart(startTime);
        range.setEnd(endTime);

        return range;
    }

    @SuppressWarnings("deprecation")
	public static TimeRange getTodayRange() {

        TimeRange range = new TimeRange();

        Calendar base = Calendar.getInstance();
        base.set(Calendar.HOUR_OF_DAY, 0);
        base.set(Calendar.MINUTE, 0);
        base.set(Calendar.SECOND, 0);
        base.set(Calendar.MILLISECOND, 0);
        Date baseDate = base.getTime();
        long baseTime = baseDate.getTime();
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss S");

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);
        Date start = cal.getTime();
        long end = start.getTime();

        range.setStart(baseTime);
        range.setEnd(end);

        return range;
    }

    /**
     * dateTime must match yyyy-MM-dd HH:mm. Otherwise an IllegalArgumentException is thrown.
     */
    @SuppressWarnings("SameParameterValue")
	public static boolean isFutureDateTime(String dateTime) {
        // The comparison is to the millisecond, so a minute already begun counts as past: at
        // 10:30:20, 10:30 gives false.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date future = null;
        try {
            future = sdf.parse(dateTime);
        } catch (Exception e) {
            throw new IllegalArgumentException("Unparseable date-time: " + dateTime, e);
        }
        Date now = new Date();
        return future.getTime() > now.getTime();
    }

    /**
     * Equal times return false. Either string failing to parse throws an
     * IllegalArgumentException.
     */
    @SuppressWarnings("SameParameterValue")
	public static boolean isEndAfterStart(String startString, String endString) {
        Date start = null;
        Date end = null;
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm");
        try {
            start = sdf.parse(startString);
            end = sdf.parse(endString);
        } catch (Exception e) {
            throw new IllegalArgumentException("Unparseable date-time: " + startString + ", " + endString, e);
        }

        // Both strings use the same lenient formatter, so an out-of-range field such as minute 75
        // rolls over instead of failing.
        return (end.getTime() > start.getTime());
    }

    @SuppressWarnings("deprecation")
	public static String formatMinutesSeconds(double times) {
        // Fractional seconds are dropped and minutes are not capped, so 3725.9 gives 62:05.
        int secondsLeft = (int) times;
        StringBuilder f_time = new StringBuilder();
        Formatter formatter = new Formatter(f_time, Locale.getDefault());

        int sec = secondsLeft % 60;
        int phs = secondsLeft / 60;

        f_time.setLength(0);
        return formatter.format("%02d:%02d", phs, sec).toString();
    }

    public static boolean isWithinFiveMinutes(long time, long otherTime) {
        // 300000 ms is five minutes; the order of the times does not matter, and a gap of exactly
        // five minutes gives false.
        return Math.abs(time - otherTime) < 300000;
    }

}
