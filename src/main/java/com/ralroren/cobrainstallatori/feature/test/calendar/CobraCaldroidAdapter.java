/*
 * Draws each day of the Caldroid month grid, layering this app's look over the library's states.
 * getView() first resets the text colour, then applies the disabled and selected styles from
 * CaldroidFragment's static settings. It next decides whether the today underline applies, and
 * last draws a circle for dates present in operationsPerDate. The fragment replaces that map
 * through setOperationsPerDate() after each load and then refreshes the grid.
 */
package com.ralroren.cobrainstallatori.feature.test.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.ralroren.cobrainstallatori.R;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;

import hirondelle.date4j.DateTime;

import java.util.HashMap;
import java.util.Map;

public class CobraCaldroidAdapter extends CaldroidGridAdapter {


    /**
     * Keys are matched by DateTime equality against the grid's own DateTime values, so a date only
     * counts if its key matches a cell exactly.
     */
    private Map<DateTime, Integer> operationsPerDate = new HashMap<>();


    public CobraCaldroidAdapter(Context context, int month, int year, HashMap<String, Object> caldroidData, HashMap<String, Object> extraData) {
        super(context, month, year, caldroidData, extraData);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        // Only a null convertView is inflated. A recycled cell keeps its previous look, which is
        // why the text colour is set back to black before any state is applied.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.custom_cell, null);
        }

        // reset padding
        int top = convertView.getPaddingTop();
        int left = convertView.getPaddingLeft();
        int bottom = convertView.getPaddingBottom();
        int right = convertView.getPaddingRight();


        // Text view of this cell
        CalendarCellView textView = (CalendarCellView) convertView.findViewById(R.id.calendar_tv);

        // Default text color
        textView.setTextColor(Color.BLACK);

        DateTime dateTime = this.datetimeList.get(position);
        Resources resources = context.getResources();

        // Only key presence matters: a date mapped to any count, even 0, gets the operations
        // circle.
        boolean hasOperations = operationsPerDate.containsKey(dateTime);

        // Set color of the dates in previous / next month
        if (dateTime.getMonth() != month) {
            textView.setTextColor(ContextCompat.getColor(context, R.color.caldroid_darker_gray));
        }

        // Both flags end up true only when neither the disabled nor the selected style was
        // applied, which allows the plain background to be restored below.
        boolean shouldResetDiabledView = false;
        boolean shouldResetSelectedView = false;
        // underline marker for today
        boolean markToday = true;
        // Set only when today is disabled, so a disabled today still gets the underline on top of
        // its disabled styling.
        boolean disabledToday = false;

        // Customize for disabled dates and date outside min/max dates
        if ((minDateTime != null && dateTime.lt(minDateTime))
                || (maxDateTime != null && dateTime.gt(maxDateTime))
                || (disableDates != null && disableDates.indexOf(dateTime) != -1)) {

            textView.setTextColor(CaldroidFragment.disabledTextColor);
            // A value of -1 means no drawable was configured in CaldroidFragment, so the app's
            // disable_cell drawable is used.
            if (CaldroidFragment.disabledBackgroundDrawable == -1) {
                textView.setBackgroundResource(R.drawable.disable_cell);
            } else {
                textView.setBackgroundResource(CaldroidFragment.disabledBackgroundDrawable);
            }

            if (dateTime.equals(getToday())) {
                disabledToday = true;
            }

        } else {
            shouldResetDiabledView = true;
        }

        // Set color of the selected dates
        if (selectedDates != null && selectedDates.indexOf(dateTime) != -1) {

            if (CaldroidFragment.selectedBackgroundDrawable != -1) {
                textView.setBackgroundResource(CaldroidFragment.selectedBackgroundDrawable);
            } else {
                textView.setBackgroundColor(resources
                        .getColor(R.color.caldroid_sky_blue));
            }

            textView.setTextColor(CaldroidFragment.selectedTextColor);

        } else {
            shouldResetSelectedView = true;
        }

        // Customize for today
        if (shouldResetDiabledView && shouldResetSelectedView) {
            // Trace: an enabled, unselected today keeps markToday true and skips this reset. Any
            // other plain day gets bg_color_main and markToday false. In the else branch, a
            // selected, enabled today gets markToday false, so the selected style wins over the
            // underline.
            if (!dateTime.equals(getToday())) {
                textView.setBackgroundResource(R.color.bg_color_main);
                markToday = disabledToday;
            }
        } else {
            markToday = disabledToday;
        }

        textView.setText("" + dateTime.getDay());

        // Somehow after setBackgroundResource, the padding collapse.
        // This is to recover the padding
        textView.setPadding(left, top, right, bottom);

        // Runs last only for cells with operations or the today marker, so other cells keep the
        // disabled and selected backgrounds set above.
        if (hasOperations || markToday) {
            setCellbackground(textView,hasOperations,markToday);
        }

        return textView;
    }

    /**
     * A null map is replaced by an empty one so that containsKey() in getView() has a map to
     * query. A non-null map is stored as given, not copied.
     */
    public void setOperationsPerDate(Map<DateTime,Integer> operationsPerDate) {
        if(operationsPerDate != null) {
            this.operationsPerDate = operationsPerDate;
        }else{
            this.operationsPerDate = new HashMap<>();
        }
    }

    /**
     * highlight carries hasOperations and down carries markToday. Both true gives
     * calendar_circle_line; operations alone give calendar_circle, both with white text; today
     * alone gives calendar_bottom_line_cell. Setting bg_color_main first clears any earlier
     * background.
     */
    private void setCellbackground(CalendarCellView textView, boolean highlight, boolean down) {
        textView.setBackgroundResource(R.color.bg_color_main);
        if (highlight) {
            textView.setTextColor(ContextCompat.getColor(context, R.color.white));
            if (down) {
                textView.setBackgroundResource(R.drawable.calendar_circle_line);
            }else{
                textView.setBackgroundResource(R.drawable.calendar_circle);
            }
        }else if (down) {
            textView.setBackgroundResource(R.drawable.calendar_bottom_line_cell);
        }
    }
}
