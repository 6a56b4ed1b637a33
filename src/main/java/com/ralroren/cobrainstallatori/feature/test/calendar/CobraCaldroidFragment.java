/*
 * Extends the Caldroid calendar to show which days have operations, loading per-day counts from
 * the web service through a LoaderManager loader. The hosting activity must implement Callbacks,
 * which receives date taps and loading-dialog requests. Each reload puts a date range into a
 * Bundle and restarts the single loader id. onCreateLoader() turns that Bundle into a
 * CalendarLoader, and onLoadFinished() pushes the resulting map into every pager adapter before
 * refreshing the grid. getNewDatesGridAdapter() builds those adapters as CobraCaldroidAdapter
 * instances.
 */
package com.ralroren.cobrainstallatori.feature.test.calendar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.ralroren.cobrainstallatori.CobraApplication;
import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.customview.AlertDialogFragment;
import com.ralroren.cobrainstallatori.network.exception.ResourceRequestException;
import com.ralroren.cobrainstallatori.network.exception.WebServiceException;
import com.ralroren.cobrainstallatori.network.rest.mos.MosServices;
import com.ralroren.cobrainstallatori.utils.DateUtils;
import com.ralroren.cobrainstallatori.utils.ViewUtils;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;
import com.roomorama.caldroid.CaldroidListener;
import com.roomorama.caldroid.CalendarHelper;

import hirondelle.date4j.DateTime;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CobraCaldroidFragment extends CaldroidFragment implements LoaderManager.LoaderCallbacks<Map<DateTime, Integer>> {

    /**
     * A single id means each reload replaces the previous request instead of running alongside it.
     */
    private static final int CALENDAR_OPERATIONS_LOADER_ID = R.id.calendar_operations_loader_id;

    /**
     * onDateSelected() is called on each date tap. showLoadingDialog() is called only from
     * onCreateLoader(), when it receives no arguments.
     */
    public interface Callbacks {

        /**
         * Al click di una data
         *
         * @param date data selezionata
         */
        void onDateSelected(Date date);

        void dismissLoadingDialog();

        void showLoadingDialog();
    }

    private Callbacks mCallbacks;
    private Map<DateTime, Integer> operationsPerDate = new HashMap<>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Checked at attach time so that mCallbacks is set before the date listener or
        // onCreateLoader() uses it. An activity without the interface fails here instead.
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // month - 1 is passed, as in the no-argument reloadOperationsData(). The range starts at
        // DateUtils' first instant of the previous month and ends at
        // getLastInstantOfNextMonth(11). This first load goes through the overload that shows the
        // loading indicator.
        Date firstDate = DateUtils.getFirstInstantOfPrevMonth(month-1, year);
        Date lastDate = DateUtils.getLastInstantOfNextMonth(11);
        reloadOperationsData(firstDate, lastDate);
    }

    /**
     * Calendar Listeners
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The listener is registered in onCreate(), which runs before the fragment's view exists,
        // so onCaldroidViewCreated() can restyle the header once it is built.
        CaldroidListener listener = new CaldroidListener() {
            @Override
            public void onSelectDate(Date date, View view) {
                mCallbacks.onDateSelected(date);
            }

            // Customize the calendar header look
            @Override
            public void onCaldroidViewCreated() {
                //Change visual componets;
                TextView title = getMonthTitleTextView();
                title.setBackgroundColor(Color.TRANSPARENT);
                title.setBackgroundResource(R.color.transparent);

                ImageButton rightButton = getRightArrowButton();
                rightButton.setBackgroundResource(R.color.transparent);
                rightButton.setImageResource(R.drawable.arrow_right_selector);

                ImageButton leftButton = getLeftArrowButton();
                leftButton.setBackgroundResource(R.color.transparent);
                leftButton.setImageResource(R.drawable.arrow_left_selector);


                TextView tv = getMonthTitleTextView();
                tv.setTextAppearance(R.style.AppTheme_VodafoneFont_Bold);

                float size = getResources().getDimension(R.dimen.calendar_title_textsize);
                // The title size is the calendar_title_textsize dimension in pixels minus 2, so a
                // 20 px dimension gives 18 px text.
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, size - 2);

                // Replaces the library's weekday header with the one-letter labels from
                // getDaysOfWeek().
                VFWeekdayArrayAdapter arrayAdapter = new VFWeekdayArrayAdapter(getActivity(), R.layout.calendar_weekdays_item, getDaysOfWeek());
                GridView gv = getWeekdayGridView();
                gv.setAdapter(arrayAdapter);

            }

            @Override
            public void onChangeMonth(int month, int year) {
            }

            @Override
            public void onLongClickDate(Date date, View view) {
            }
        };
        setCaldroidListener(listener);
    }

    /**
     * Builds seven one-letter weekday labels. 17 February 2013 was a Sunday, so adding
     * startDayOfWeek - SUNDAY days lands on the configured first weekday; for example, one past
     * SUNDAY gives 18 February, a Monday. Each later label is one day further. The EEEEE pattern
     * yields the narrow day name in the default locale, which is uppercased and cut to its first
     * character.
     */
    private ArrayList<String> getDaysOfWeek() {
        ArrayList<String> weekdays = new ArrayList<>();
        SimpleDateFormat sdf = new SimpleDateFormat("EEEEE", Locale.getDefault());
        DateTime date = new DateTime(2013, 2, 17, 0, 0, 0, 0);
        date = date.plusDays(startDayOfWeek - SUNDAY);
        for (int i = 0; i < 7; i++) {
            String title = sdf.format(CalendarHelper.convertDateTimeToDate(date)).toUpperCase().substring(0, 1);
            weekdays.add(title);
            date = date.plusDays(1);
        }

        return weekdays;
    }

    /**
     * restartLoader() drops any earlier load for this id and starts one for the new range. The
     * bounds travel as epoch milliseconds from Date.getTime().
     */
    public void reloadOperationsData(Date fromDate, Date toDate) {
        this.showLoading();
        Log.d(CobraCaldroidFragment.class.toString(), "Reload operations da " + DateUtils.parseDate("dd MMMM yyyy", fromDate) + " a " + DateUtils.parseDate("dd MMMM yyyy", toDate));

        Bundle bundle = new Bundle();
        bundle.putLong(CalendarLoader.KEY_FROM_DATE, fromDate.getTime());
        bundle.putLong(CalendarLoader.KEY_TO_DATE, toDate.getTime());

        getLoaderManager().restartLoader(CALENDAR_OPERATIONS_LOADER_ID, bundle, this);
    }

    /**
     * Reloads only the fragment's current month, again passing month - 1. Unlike the ranged
     * overload it does not call showLoading(), but onLoadFinished() still calls hideLoading().
     */
    public void reloadOperationsData() {

        Bundle bundle = new Bundle();

        Date fromDate = DateUtils.getFirstInstantOfMonth(month -1, year);
        Date toDate = DateUtils.getLastInstantOfMonth(month - 1, year);

        Log.d(CobraCaldroidFragment.class.toString(), "Reload operations da " + DateUtils.parseDate("dd MMMM yyyy", fromDate) + " a " + DateUtils.parseDate("dd MMMM yyyy", toDate));

        bundle.putLong(CalendarLoader.KEY_FROM_DATE, fromDate.getTime());
        bundle.putLong(CalendarLoader.KEY_TO_DATE, toDate.getTime());

        getLoaderManager().restartLoader(CALENDAR_OPERATIONS_LOADER_ID, bundle, this);
    }

    @Override
    public CaldroidGridAdapter getNewDatesGridAdapter(int month, int year) {
        return new CobraCaldroidAdapter(getActivity(), month, year,
                getCaldroidData(), extraData);
    }

    @Override
    public Loader<Map<DateTime, Integer>> onCreateLoader(int id, Bundle args) {
        // Both reload methods in this class always pass a Bundle, so the branch that requests the
        // loading dialog and returns null is not reached from here.
        if (args != null) {
            long fromDate = args.getLong(CalendarLoader.KEY_FROM_DATE);
            long toDate = args.getLong(CalendarLoader.KEY_TO_DATE);
            // there is currently only one list, return the associated data loader
            return new CalendarLoader(getActivity(), fromDate, toDate);
        }

        mCallbacks.showLoadingDialog();
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Map<DateTime, Integer>> loader, Map<DateTime, Integer> operationsPerDate) {
        // The id check filters other loaders, but hideLoading() below runs for every finished
        // loader. After a failed load the map may be null; setOperationsPerDate() turns that into
        // an empty map, so the calendar then shows no circles.
        if (loader.getId() == CALENDAR_OPERATIONS_LOADER_ID) {
            this.operationsPerDate = operationsPerDate;

            // The cast relies on every pager adapter having been created by
            // getNewDatesGridAdapter().
            for (CaldroidGridAdapter adapter : getDatePagerAdapters()) {
                ((CobraCaldroidAdapter) adapter).setOperationsPerDate(operationsPerDate);
            }

            // Refresh view
            refreshView();
        }

        this.hideLoading();
    }

    @Override
    public void onLoaderReset(Loader<Map<DateTime, Integer>> loader) {
        loader.getId();
    }

    /**
     * Fetches the per-day operation counts between fromDate and toDate, with the same caching as
     * ShippingDetailListLoader. deliverResult() stores the map, and onStartLoading() redelivers it
     * instead of calling the service again.
     */
    private static final class CalendarLoader extends AsyncTaskLoader<Map<DateTime, Integer>> {

        /**
         * Bundle keys shared with the fragment's reload methods and onCreateLoader().
         */
        public static final String KEY_FROM_DATE = "key_from_date";
        public static final String KEY_TO_DATE = "key_to_date";

        private final FragmentActivity context;

        /**
         * DATE FROM
         */
        private long fromDate;

        /**
         * DATE TO
         */
        private long toDate;
        /**
         * Oggetto contente le operazioni per il calendario
         */
        private Map<DateTime, Integer> calendarData;

        public CalendarLoader(FragmentActivity context, long fromDate, long toDate) {
            super(context);
            this.context = context;
            this.fromDate = fromDate;
            this.toDate = toDate;
        }

        @Override
        public Map<DateTime, Integer> loadInBackground() {

            try {
                // On either caught exception calendarData keeps its earlier value, which is null
                // on the first load, and that value is returned.
                calendarData = MosServices.getCountDailyOperations(fromDate, toDate);
            } catch (ResourceRequestException e) {
                // Confirming this dialog calls CobraApplication.resetApp(); the
                // WebServiceException dialog below has no confirm action.
                ViewUtils.showAlertDialog(context, context.getString(R.string.error_dialog_title), e.getMessage(),
                        new AlertDialogFragment.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                CobraApplication.resetApp(context);
                            }
                        });
            } catch (WebServiceException e) {
                ViewUtils.showAlertDialog(context, context.getString(R.string.error_dialog_title), e.getMessage());
            }


            return calendarData;
        }

        @Override
        protected void onStartLoading() {
            if (calendarData != null) {
                // caricamento asincrono già effettuato
                deliverResult(calendarData);
            } else {
                // carica i dati
                forceLoad();
            }
        }

        @Override
        public void deliverResult(Map<DateTime, Integer> data) {
            this.calendarData = data;
            super.deliverResult(data);
        }

        @Override
        protected void onStopLoading() {
            // Stopping cancels a running fetch; the stored map is kept for the next start.
            cancelLoad();
        }
    }
}
