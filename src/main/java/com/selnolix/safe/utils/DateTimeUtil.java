/*
 * Converts between server date strings, epoch milliseconds and display text, always with the China
 * locale and the device's time zone. Parsing failures come back as null or 0 rather than as
 * exceptions.
 */
package com.selnolix.safe.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtil {
    private static final String[] WEEK = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    /** The time of a server date "yyyy-MM-dd HH:mm:ss", 0 when it can't be read. */
    public static long getTimeMills(String date) {
        Date d = stringToDate(date, "yyyy-MM-dd HH:mm:ss");
        return d == null ? 0 : d.getTime();
    }

    /** The date as null when it doesn't match the pattern. */
    public static Date stringToDate(String date, String pattern) {
        if (date == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String getFormatToday(String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
    }

    /** "今天", "昨天", or the day as yyyy-MM-dd. */
    public static String getChatTime(long mills) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(mills);
        Calendar today = Calendar.getInstance();
        if (sameDay(day, today)) {
            return "今天";
        }
        // Moving the calendar back one day also handles year ends: on 1 January it becomes 31
        // December of the previous year, which sameDay still matches by year and day of year.
        today.add(Calendar.DAY_OF_YEAR, -1);
        if (sameDay(day, today)) {
            return "昨天";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(mills));
    }

    public static String getHourAndMin(long mills) {
        return new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(mills));
    }

    public static String getWeekOfDate(long mills) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(mills);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes the
        // Sunday-first WEEK array.
        return WEEK[c.get(Calendar.DAY_OF_WEEK) - 1];
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        // Both year and day of year must match, since day of year alone repeats every year.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
