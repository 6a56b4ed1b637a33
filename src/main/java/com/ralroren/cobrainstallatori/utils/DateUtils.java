package com.ralroren.cobrainstallatori.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers in the device's default time zone. Months are zero-based, as Calendar gives them
 * (January is 0).
 */
public class DateUtils {

    private static final long DAY_IN_MILLIS = 24L * 60 * 60 * 1000;

    private DateUtils() {
    }

    /**
     * Formats epoch milliseconds with the given pattern, e.g. "dd/MM/yyyy".
     */
    public static String getDate(long timeInMillis, String format) {
        return parseDate(format, new Date(timeInMillis));
    }

    /**
     * Formats the date with the given pattern, e.g. "dd/MM/yyyy" or "HH.mm". A null date gives "".
     */
    public static String parseDate(String format, Date date) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(format, Locale.getDefault()).format(date);
    }

    /** Midnight at the start of the date's day */
    public static Date toStartOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        setStartOfDay(calendar);
        return calendar.getTime();
    }

    /** Last millisecond of the date's day */
    public static Date toEndOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        setEndOfDay(calendar);
        return calendar.getTime();
    }

    /** First instant of the given month (zero-based) of the given year */
    public static Date getFirstInstantOfMonth(int month, int year) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, 1);
        setStartOfDay(calendar);
        return calendar.getTime();
    }

    /** Last instant of the given month (zero-based) of the given year */
    public static Date getLastInstantOfMonth(int month, int year) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, 1);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        setEndOfDay(calendar);
        return calendar.getTime();
    }

    /** First instant of the month before the current one */
    public static Date getFirstInstantOfPrevMonth() {
        Calendar now = Calendar.getInstance();
        return getFirstInstantOfPrevMonth(now.get(Calendar.MONTH), now.get(Calendar.YEAR));
    }

    /** First instant of the month before the given month (zero-based) of the given year */
    public static Date getFirstInstantOfPrevMonth(int month, int year) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, 1);
        calendar.add(Calendar.MONTH, -1);
        return getFirstInstantOfMonth(calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR));
    }

    /** Last instant of the month after the current one */
    public static Date getLastInstantOfNextMonth() {
        return getLastInstantOfNextMonth(Calendar.getInstance().get(Calendar.MONTH));
    }

    /**
     * Last instant of the month after the given month (zero-based) of the current year. For
     * example, 11 (December) gives the end of January of the next year.
     */
    public static Date getLastInstantOfNextMonth(int month) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        calendar.clear();
        calendar.set(year, month, 1);
        calendar.add(Calendar.MONTH, 1);
        return getLastInstantOfMonth(calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR));
    }

    /** Now, one year ago */
    public static Date getOneYearInThePast() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, -1);
        return calendar.getTime();
    }

    /** Now, one year ahead */
    public static Date getOneYearInTheFuture() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, 1);
        return calendar.getTime();
    }

    /** True when both dates fall on the same calendar day; false if either is null */
    public static boolean isSameDay(Date date1, Date date2) {
        if (date1 == null || date2 == null) {
            return false;
        }
        return toStartOfDay(date1).equals(toStartOfDay(date2));
    }

    /**
     * True when date falls on the same day as reference or on a later day. For example, with
     * reference the 4th, the 4th and the 5th give true and the 3rd false.
     */
    public static boolean isTheSameOrAfter(Date reference, Date date) {
        return !toStartOfDay(date).before(toStartOfDay(reference));
    }

    /**
     * Number of calendar days from startDate's day to endDate's day: 0 for the same day, 1 from
     * one day to the next, negative when endDate comes first.
     */
    public static long getDifferenceInDays(Date startDate, Date endDate) {
        long difference = toStartOfDay(endDate).getTime() - toStartOfDay(startDate).getTime();
        // rounding absorbs the hour gained or lost across a daylight saving change
        return Math.round((double) difference / DAY_IN_MILLIS);
    }

    /** The date moved by the given number of days (negative moves back) */
    public static Date addNumOfDaysToDate(Date date, int numOfDays) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, numOfDays);
        return calendar.getTime();
    }

    private static void setStartOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    private static void setEndOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
    }
}
