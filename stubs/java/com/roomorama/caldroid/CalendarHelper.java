// Stand-in for Caldroid (com.roomorama:caldroid): the served 3.0.1 is built on the old support library.
package com.roomorama.caldroid;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import hirondelle.date4j.DateTime;

/**
 * Conversions between Date and date4j DateTime (days at midnight) and the days of a month grid.
 */
public class CalendarHelper {

    public static Date convertDateTimeToDate(DateTime dateTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(dateTime.getYear(), dateTime.getMonth() - 1, dateTime.getDay(), 0, 0, 0);
        return calendar.getTime();
    }

    public static DateTime convertDateToDateTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return new DateTime(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0, 0);
    }

    /**
     * Whole weeks that hold the month (month 1..12), starting on startDayOfWeek (Calendar.SUNDAY
     * = 1 ... SATURDAY = 7), with the days of the previous and next month that fill them; six weeks
     * if sixWeeks.
     */
    public static ArrayList<DateTime> getFullWeeks(int month, int year, int startDayOfWeek, boolean sixWeeks) {
        ArrayList<DateTime> dates = new ArrayList<>();
        DateTime firstOfMonth = new DateTime(year, month, 1, 0, 0, 0, 0);
        // date4j weekday: 1 = Sunday ... 7 = Saturday, as Calendar's
        int lead = (firstOfMonth.getWeekDay() - startDayOfWeek + 7) % 7;
        DateTime day = firstOfMonth.minusDays(lead);
        int total = lead + firstOfMonth.getNumDaysInMonth();
        int cells = sixWeeks ? 42 : ((total + 6) / 7) * 7;
        for (int i = 0; i < cells; i++) {
            dates.add(new DateTime(day.getYear(), day.getMonth(), day.getDay(), 0, 0, 0, 0));
            day = day.plusDays(1);
        }
        return dates;
    }
}
