// Stand-in for Caldroid (com.roomorama:caldroid): the served 3.0.1 is built on the old support library.
package com.roomorama.caldroid;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import hirondelle.date4j.DateTime;

/**
 * Days of one month grid (whole weeks), with the selection, disabled days and min/max dates that
 * the fragment hands over in caldroidData.
 */
public class CaldroidGridAdapter extends BaseAdapter {
    protected ArrayList<DateTime> datetimeList;
    protected int month;
    protected int year;
    protected Context context;
    protected ArrayList<DateTime> disableDates;
    protected ArrayList<DateTime> selectedDates;
    protected DateTime minDateTime;
    protected DateTime maxDateTime;
    protected DateTime today;
    protected int startDayOfWeek;
    protected boolean sixWeeksInCalendar;
    protected HashMap<String, Object> caldroidData;
    protected HashMap<String, Object> extraData;

    public CaldroidGridAdapter(Context context, int month, int year, HashMap<String, Object> caldroidData,
                               HashMap<String, Object> extraData) {
        this.context = context;
        this.month = month;
        this.year = year;
        this.caldroidData = caldroidData;
        this.extraData = extraData;
        populateFromCaldroidData();
    }

    @SuppressWarnings("unchecked")
    private void populateFromCaldroidData() {
        disableDates = (ArrayList<DateTime>) caldroidData.get(CaldroidFragment.DISABLE_DATES);
        selectedDates = (ArrayList<DateTime>) caldroidData.get(CaldroidFragment.SELECTED_DATES);
        minDateTime = (DateTime) caldroidData.get(CaldroidFragment._MIN_DATE_TIME);
        maxDateTime = (DateTime) caldroidData.get(CaldroidFragment._MAX_DATE_TIME);
        startDayOfWeek = (Integer) caldroidData.get(CaldroidFragment.START_DAY_OF_WEEK);
        sixWeeksInCalendar = (Boolean) caldroidData.get(CaldroidFragment.SIX_WEEKS_IN_CALENDAR);
        datetimeList = CalendarHelper.getFullWeeks(month, year, startDayOfWeek, sixWeeksInCalendar);
    }

    /**
     * Shows another month: takes its month and year and rebuilds the days.
     */
    public void setAdapterDateTime(DateTime dateTime) {
        this.month = dateTime.getMonth();
        this.year = dateTime.getYear();
        datetimeList = CalendarHelper.getFullWeeks(month, year, startDayOfWeek, sixWeeksInCalendar);
    }

    /**
     * Takes again the fragment's current selection and limits.
     */
    public void setCaldroidData(HashMap<String, Object> caldroidData) {
        this.caldroidData = caldroidData;
        populateFromCaldroidData();
    }

    protected DateTime getToday() {
        if (today == null) {
            today = CalendarHelper.convertDateToDateTime(new java.util.Date());
        }
        return today;
    }

    @Override
    public int getCount() {
        return datetimeList.size();
    }

    @Override
    public Object getItem(int position) {
        return datetimeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        cell.setGravity(Gravity.CENTER);
        cell.setPadding(0, 16, 0, 16);
        DateTime dateTime = datetimeList.get(position);
        cell.setText(String.valueOf(dateTime.getDay()));
        cell.setTextColor(dateTime.getMonth() == month ? Color.BLACK : Color.GRAY);
        // Disabled and out-of-range days only get disabledTextColor here;
        // disabledBackgroundDrawable is not applied, unlike Caldroid when that drawable is set.
        if ((minDateTime != null && dateTime.lt(minDateTime)) || (maxDateTime != null && dateTime.gt(maxDateTime))
                || (disableDates != null && disableDates.contains(dateTime))) {
            cell.setTextColor(CaldroidFragment.disabledTextColor);
        }
        if (selectedDates != null && selectedDates.contains(dateTime)) {
            // Always this fixed blue: selectedBackgroundDrawable is ignored, where Caldroid uses
            // it when set, and today gets no mark of its own here, unlike Caldroid's highlighted
            // today cell.
            cell.setBackgroundColor(Color.rgb(0x8E, 0xD1, 0xFC));
            cell.setTextColor(CaldroidFragment.selectedTextColor);
        } else {
            cell.setBackgroundColor(Color.TRANSPARENT);
        }
        return cell;
    }
}
