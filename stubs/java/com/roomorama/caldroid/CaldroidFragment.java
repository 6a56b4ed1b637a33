// Stand-in for Caldroid (com.roomorama:caldroid): the served 3.0.1 is built on the old support library.
package com.roomorama.caldroid;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import hirondelle.date4j.DateTime;

/**
 * Month calendar: a title with previous/next month arrows, the weekday labels and a grid of the
 * month's days. Tapping a day selects it and tells the CaldroidListener. Subclasses give their own
 * grid adapter through getNewDatesGridAdapter().
 * Arguments (optional): MONTH (1..12), YEAR, START_DAY_OF_WEEK (SUNDAY..SATURDAY), SIX_WEEKS_IN_CALENDAR.
 */
public class CaldroidFragment extends Fragment {

    public static final int SUNDAY = 1;
    public static final int MONDAY = 2;
    public static final int TUESDAY = 3;
    public static final int WEDNESDAY = 4;
    public static final int THURSDAY = 5;
    public static final int FRIDAY = 6;
    public static final int SATURDAY = 7;

    public static int disabledTextColor = Color.GRAY;
    public static int disabledBackgroundDrawable = -1;
    public static int selectedBackgroundDrawable = -1;
    public static int selectedTextColor = Color.BLACK;

    public static final String MONTH = "month";
    public static final String YEAR = "year";
    public static final String START_DAY_OF_WEEK = "startDayOfWeek";
    public static final String SIX_WEEKS_IN_CALENDAR = "sixWeeksInCalendar";
    public static final String DISABLE_DATES = "disableDates";
    public static final String SELECTED_DATES = "selectedDates";
    public static final String _MIN_DATE_TIME = "_minDateTime";
    public static final String _MAX_DATE_TIME = "_maxDateTime";

    protected int month = -1;
    protected int year = -1;
    protected int startDayOfWeek = SUNDAY;
    protected boolean sixWeeksInCalendar = true;
    protected ArrayList<DateTime> disableDates = new ArrayList<>();
    protected ArrayList<DateTime> selectedDates = new ArrayList<>();
    protected DateTime minDateTime;
    protected DateTime maxDateTime;
    protected HashMap<String, Object> caldroidData = new HashMap<>();
    protected HashMap<String, Object> extraData = new HashMap<>();

    /**
     * Holds only the adapter of the single day grid, where Caldroid keeps one adapter per page of
     * its month pager.
     */
    private final ArrayList<CaldroidGridAdapter> datePagerAdapters = new ArrayList<>();
    private CaldroidListener caldroidListener;
    private TextView monthTitleTextView;
    private ImageButton leftArrowButton;
    private ImageButton rightArrowButton;
    private GridView weekdayGridView;
    private GridView dateGridView;
    private ProgressBar loadingView;

    public void setCaldroidListener(CaldroidListener caldroidListener) {
        this.caldroidListener = caldroidListener;
    }

    public TextView getMonthTitleTextView() {
        return monthTitleTextView;
    }

    public ImageButton getLeftArrowButton() {
        return leftArrowButton;
    }

    public ImageButton getRightArrowButton() {
        return rightArrowButton;
    }

    public GridView getWeekdayGridView() {
        return weekdayGridView;
    }

    public ArrayList<CaldroidGridAdapter> getDatePagerAdapters() {
        return datePagerAdapters;
    }

    public HashMap<String, Object> getCaldroidData() {
        caldroidData.put(DISABLE_DATES, disableDates);
        caldroidData.put(SELECTED_DATES, selectedDates);
        caldroidData.put(_MIN_DATE_TIME, minDateTime);
        caldroidData.put(_MAX_DATE_TIME, maxDateTime);
        caldroidData.put(START_DAY_OF_WEEK, startDayOfWeek);
        caldroidData.put(SIX_WEEKS_IN_CALENDAR, sixWeeksInCalendar);
        return caldroidData;
    }

    /**
     * The adapter of the days grid; subclasses return their own.
     */
    public CaldroidGridAdapter getNewDatesGridAdapter(int month, int year) {
        return new CaldroidGridAdapter(getActivity(), month, year, getCaldroidData(), extraData);
    }

    public void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    public void prevMonth() {
        moveMonth(-1);
    }

    public void nextMonth() {
        moveMonth(1);
    }

    private void moveMonth(int delta) {
        DateTime first = new DateTime(year, month, 1, 0, 0, 0, 0);
        first = delta < 0 ? first.minus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay)
                : first.plus(0, 1, 0, 0, 0, 0, 0, DateTime.DayOverflow.LastDay);
        month = first.getMonth();
        year = first.getYear();
        for (CaldroidGridAdapter adapter : datePagerAdapters) {
            adapter.setAdapterDateTime(first);
        }
        refreshView();
        if (caldroidListener != null) {
            caldroidListener.onChangeMonth(month, year);
        }
    }

    /**
     * Redraws title and days with the current month, selection and limits.
     */
    public void refreshView() {
        if (monthTitleTextView == null) {
            return;
        }
        Date firstDay = CalendarHelper.convertDateTimeToDate(new DateTime(year, month, 1, 0, 0, 0, 0));
        String title = new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(firstDay);
        monthTitleTextView.setText(title.toUpperCase(Locale.getDefault()));
        for (CaldroidGridAdapter adapter : datePagerAdapters) {
            adapter.setCaldroidData(getCaldroidData());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads only month, year, start day and the six-weeks flag; Caldroid's other arguments,
        // such as disabled and selected dates or the min and max dates, are not taken from the
        // bundle here.
        Bundle args = getArguments();
        if (args != null) {
            month = args.getInt(MONTH, -1);
            year = args.getInt(YEAR, -1);
            startDayOfWeek = args.getInt(START_DAY_OF_WEEK, SUNDAY);
            sixWeeksInCalendar = args.getBoolean(SIX_WEEKS_IN_CALENDAR, true);
        }
        if (month == -1 || year == -1) {
            DateTime today = CalendarHelper.convertDateToDateTime(new Date());
            month = today.getMonth();
            year = today.getYear();
        }
    }

    /**
     * Builds its views in code, with one day grid and no swiping between months, where Caldroid
     * inflates its own layout around a month pager.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout header = new LinearLayout(getActivity());
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        leftArrowButton = new ImageButton(getActivity());
        leftArrowButton.setImageResource(android.R.drawable.ic_media_previous);
        leftArrowButton.setOnClickListener(v -> prevMonth());
        monthTitleTextView = new TextView(getActivity());
        monthTitleTextView.setGravity(Gravity.CENTER);
        rightArrowButton = new ImageButton(getActivity());
        rightArrowButton.setImageResource(android.R.drawable.ic_media_next);
        rightArrowButton.setOnClickListener(v -> nextMonth());
        header.addView(leftArrowButton, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        header.addView(monthTitleTextView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        header.addView(rightArrowButton, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(header);

        weekdayGridView = new GridView(getActivity());
        weekdayGridView.setNumColumns(7);
        weekdayGridView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, weekdayTitles()));
        root.addView(weekdayGridView);

        loadingView = new ProgressBar(getActivity());
        loadingView.setIndeterminate(true);
        loadingView.setVisibility(View.GONE);
        root.addView(loadingView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        dateGridView = new GridView(getActivity());
        dateGridView.setNumColumns(7);
        datePagerAdapters.clear();
        CaldroidGridAdapter adapter = getNewDatesGridAdapter(month, year);
        datePagerAdapters.add(adapter);
        dateGridView.setAdapter(adapter);
        // Unlike Caldroid, a tap here replaces the selection with the tapped day and redraws, and
        // it does so even for days before minDateTime, after maxDateTime or in disableDates, which
        // Caldroid's click handling ignores.
        dateGridView.setOnItemClickListener((parent, view, position, id) -> {
            DateTime dateTime = (DateTime) parent.getItemAtPosition(position);
            selectedDates.clear();
            selectedDates.add(dateTime);
            refreshView();
            if (caldroidListener != null) {
                caldroidListener.onSelectDate(CalendarHelper.convertDateTimeToDate(dateTime), view);
            }
        });
        dateGridView.setOnItemLongClickListener((parent, view, position, id) -> {
            if (caldroidListener != null) {
                DateTime dateTime = (DateTime) parent.getItemAtPosition(position);
                caldroidListener.onLongClickDate(CalendarHelper.convertDateTimeToDate(dateTime), view);
            }
            return true;
        });
        root.addView(dateGridView);

        refreshView();
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (caldroidListener != null) {
            caldroidListener.onCaldroidViewCreated();
        }
    }

    /**
     * Short weekday names starting from startDayOfWeek (17 Feb 2013 was a Sunday).
     */
    private ArrayList<String> weekdayTitles() {
        ArrayList<String> titles = new ArrayList<>();
        SimpleDateFormat sdf = new SimpleDateFormat("EEE", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2013, Calendar.FEBRUARY, 17 + startDayOfWeek - SUNDAY);
        for (int i = 0; i < 7; i++) {
            titles.add(sdf.format(calendar.getTime()).toUpperCase(Locale.getDefault()));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return titles;
    }
}
