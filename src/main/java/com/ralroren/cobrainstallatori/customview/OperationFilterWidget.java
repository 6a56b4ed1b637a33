/*
 * Runs a collapsible filter panel that edits a VIN, a plate number and a date, and reports the
 * chosen filter to an IOperationFilterListener. Two FilterListOptions objects are kept:
 * initialFilter holds the last applied state and currentFilter is the working copy that the text
 * watchers and the date listener change. After each edit validateForm recolours the VIN and
 * enables Apply only if currentFilter differs from initialFilter. It also records which of plate
 * or VIN is active. Tapping the header, Apply or Cancel calls switchVisibility, which recopies
 * initialFilter, redraws and animates the panel height. Call enableCalendarFilter(true) before
 * setSpecialDates, because setSpecialDates ignores the dates while the calendar is disabled.
 */
package com.ralroren.cobrainstallatori.customview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ralroren.cobrainstallatori.R;
import com.ralroren.cobrainstallatori.model.FilterListOptions;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class OperationFilterWidget extends RelativeLayout {
    public enum VISIBLE_STATUS {
        EXPANDED, COLLAPSED
    }

    /**
     * Uses the runtime class, so a subclass logs under its own simple name.
     */
    final String TAG = getClass().getSimpleName();

    /**
     * inflate with attachToRoot true returns the root it was given, so this holds the widget
     * itself.
     */
    private View mView = null;

    // ----- STATUS -----------------------------------------
    private VISIBLE_STATUS actualStatus = VISIBLE_STATUS.COLLAPSED;

    /**
     * Reports the target state, which open and close set as soon as the animation starts rather
     * than when it ends.
     */
    public VISIBLE_STATUS getActualStatus() {
        return actualStatus;
    }

    // ----- LayoutElements -----------------------------------------
    private RelativeLayout scrollview;
    RelativeLayout header;
    private ImageView arrow;
    private Button btnCancel;
    private Button btnApply;

    /**
     * Shown or hidden (GONE) by the matching enable* method.
     */
    private LinearLayout containerVin;
    private LinearLayout containerPlate;
    private LinearLayout containerCalendar = null;
    // ----- FILTERS ENABLED -----------------------------------------
    private boolean vinEnabled;
    private boolean plateEnabled;
    private boolean calendarEnabled = false;
    // ----- INPUT -----------------------------------------
    private EditText vinInput;
    private EditText plateInput = null;
    // ----- CALENDAR ----------------
    private MaterialCalendarView calendar = null;
    // ------FILTER VALUES -----------------------------------------
    private FilterListOptions initialFilter = null;
    private FilterListOptions currentFilter = null;
    /**
     * The watchers write into currentFilter only while these are true. The watcher's error handler
     * sets both back to true.
     */
    private boolean isWatcherOnVinActive = true;
    private boolean isWatcherOnPlateActive = true;
    // ----- OPERATION LISTENER -----------------------------------------
    private IOperationFilterListener operationFilterListener;
    // ----- COMPONENTS -----------------------------------------
    private TextView calendarOutput = null;
    /**
     * Days marked as busy. They are re-added as decorators every time the decorators are cleared,
     * and isBusyDate checks a day against this list.
     */
    private List<CalendarDay> specialDays = new ArrayList<>();
    private ImageButton plateButtonDelete;
    private ImageButton vinButtonDelete;
    private ImageButton calendarButtonDelete = null;
    // ----- GENERAL -----------------------------------------
    private Context context;

    /**
     * Every constructor ends in init, so the layout and listeners are ready however the view is
     * created.
     */
    public OperationFilterWidget(Context context) {
        super(context);
        init(context);
    }

    public OperationFilterWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OperationFilterWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public OperationFilterWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * context must be stored before initElements, because initElements ends in validateForm, which
     * reads it to resolve the green colour.
     */
    private void init(Context context) {
        Log.d(TAG, "init called");
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(R.layout.widget_operation_filters, this, true);
        this.context = context;
        initElements();
    }

    /**
     * Looks up the child views, wires their behaviour and then sets the empty initial filter. The
     * currentFilter created here is replaced by a copy inside setInitialFilter, which also draws
     * the empty state and runs the first validation.
     */
    private void initElements() {
        specialDays = new ArrayList<>();
        scrollview = mView.findViewById(R.id.operation_filters_scrollview);
        header = mView.findViewById(R.id.operation_filters_header);
        header.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                switchVisibility();
            }
        });

        arrow = mView.findViewById(R.id.operation_filters_arrow);

        btnApply = mView.findViewById(R.id.operation_filters_button_apply);
        btnCancel = mView.findViewById(R.id.operation_filters_button_cancel);

        calendarOutput = findViewById(R.id.operation_filters_date);
        calendar = mView.findViewById(R.id.operation_filters_calendar);
        calendar.setDateTextAppearance(R.style.operation_filter_single_day);
        calendar.setWeekDayTextAppearance(R.style.operation_filter_title_day);
        calendar.setHeaderTextAppearance(R.style.operation_filter_title_month);

        containerVin = mView.findViewById(R.id.operation_filters_vin_container);
        containerPlate = mView.findViewById(R.id.operation_filters_plate_number_container);
        containerCalendar = mView.findViewById(R.id.operation_filters_calendar_container);

        vinInput = mView.findViewById(R.id.operation_filters_vin);
        plateInput = mView.findViewById(R.id.operation_filters_plate_number);

        plateButtonDelete = mView.findViewById(R.id.operation_filters_plate_number_delete);
        vinButtonDelete = mView.findViewById(R.id.operation_filters_vin_delete);
        calendarButtonDelete = mView.findViewById(R.id.operation_filters_date_delete);

        initBehaviour();

        initialFilter = new FilterListOptions();
        currentFilter = new FilterListOptions();

        setInitialFilter(initialFilter);

    }

    /**
     * All three filters start hidden, so a caller must enable the ones it wants. The fields are
     * cleared before the watchers are attached, so those clears do not reach the watchers.
     */
    private void initBehaviour() {
        enablePlateFilter(false);
        enableVinFilter(false);
        enableCalendarFilter(false);

        vinInput.setText("");
        vinInput.addTextChangedListener(new FilterGeneralTextWatcher(vinInput));
        // Upper-cases the VIN and caps it at 17 characters, the 14 plus 3 that the validation
        // pattern in validateForm expects.
        vinInput.setFilters(new InputFilter[]{
                new InputFilter.AllCaps()
                , new InputFilter.LengthFilter(17) {
        }});

        plateInput.setText("");
        plateInput.addTextChangedListener(new FilterGeneralTextWatcher(plateInput));

        // Notifies the listener and collapses. Collapsing recopies initialFilter, which drops
        // unapplied edits. With no listener set, the tap does nothing.
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (operationFilterListener != null) {
                    operationFilterListener.onCancelFilterPressed();
                    switchVisibility();
                }
            }
        });

        // The listener receives the currentFilter object itself. That object then becomes
        // initialFilter, which is the baseline isFilterChanged compares against.
        btnApply.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (operationFilterListener != null) {
                    operationFilterListener.onNewFilter(currentFilter);
                }
                initialFilter = currentFilter;
                switchVisibility();
            }
        });

        // lastSelected lives in this listener and remembers the last day picked here. Picking a
        // new day stores it and redraws the decorators. A deselect event, or an event for the same
        // day as lastSelected, falls through to clearing the date.
        calendar.setOnDateChangedListener(new OnDateSelectedListener() {

            CalendarDay lastSelected = null;

            @Override
            public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {

                if (currentFilter == null)
                    currentFilter = new FilterListOptions();

                // selecting the same day again clears the selection
                if (selected) {
                    if (lastSelected == null || !lastSelected.equals(date)) {
                        this.lastSelected = date;
                        currentFilter.setDate(date.getDate());
                        BusyDayDecorator decorator = new BusyDayDecorator(date, true, isBusyDate(date));
                        // The order matters: remove every decorator, re-add the busy-day markers,
                        // then add the selection decorator so it is drawn for the chosen day.
                        calendar.removeDecorators();
                        refreshSpecialDates();
                        calendar.addDecorator(decorator);
                        calendar.invalidateDecorators();
                        // Formats the date in the device locale as short weekday, two-digit day,
                        // short month name and four-digit year.
                        calendarOutput.setText(new SimpleDateFormat("EEE dd MMM yyyy", Locale.getDefault()).format(currentFilter.getDate()));
                        validateForm();
                        return;
                    }
                }
                // Clears the selection, date and label, then redraws only the busy-day markers.
                calendar.clearSelection();
                this.lastSelected = null;
                currentFilter.setDate(null);
                calendarOutput.setText("");
                calendar.removeDecorators();
                refreshSpecialDates();
                calendar.invalidateDecorators();
                validateForm();
            }
        });

        // setText("") also fires the plate watcher, which stores the empty text when the plate
        // filter is enabled. The call after it refreshes buttons and Apply.
        plateButtonDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                plateInput.setText("");
                validateForm();
            }
        });

        vinButtonDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                vinInput.setText("");
                validateForm();
            }
        });

        // Clears the date from currentFilter and the label, which hides this button again in
        // validateForm.
        calendarButtonDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                calendar.clearSelection();
                currentFilter.setDate(null);
                calendarOutput.setText("");
                validateForm();
            }
        });
    }

    /**
     * Grows the scroll area from its current height to the parent's measured height over 500 ms,
     * setting the layout height on each frame. The parent must be a View for the cast.
     */
    void open() {
        ValueAnimator mAnimator = ValueAnimator.ofInt(scrollview.getHeight(), ((View) this.getParent()).getMeasuredHeight());
        mAnimator.setDuration(500);
        mAnimator.setInterpolator(new DecelerateInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {

                int value = (Integer) animator.getAnimatedValue();
                scrollview.getLayoutParams().height = value;
                scrollview.requestLayout();
            }
        });
        mAnimator.start();
        actualStatus = VISIBLE_STATUS.EXPANDED;
    }

    /**
     * Shrinks the scroll area to height 0 over 500 ms using the same per-frame layout update as
     * open.
     */
    void close() {

        ValueAnimator mAnimator = ValueAnimator.ofInt(scrollview.getHeight(), 0);
        mAnimator.setDuration(500);
        mAnimator.setInterpolator(new DecelerateInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {

                int value = (Integer) animator.getAnimatedValue();
                {
                    scrollview.getLayoutParams().height = value;
                    scrollview.requestLayout();
                }
            }
        });
        mAnimator.start();
        actualStatus = VISIBLE_STATUS.COLLAPSED;
    }

    /**
     * Hiding a filter also stops its watcher from writing into currentFilter.
     */
    public void enableVinFilter(boolean isEnabled) {
        this.vinEnabled = isEnabled;
        containerVin.setVisibility(isEnabled ? VISIBLE : GONE);
    }

    public void enablePlateFilter(boolean isEnabled) {
        this.plateEnabled = isEnabled;
        containerPlate.setVisibility(isEnabled ? VISIBLE : GONE);
    }

    public void enableCalendarFilter(boolean isEnabled) {
        this.calendarEnabled = isEnabled;
        containerCalendar.setVisibility(isEnabled ? VISIBLE : GONE);
    }

    /**
     * Both branches reset currentFilter from initialFilter before animating, so opening starts
     * from the applied state and closing discards unapplied edits.
     */
    public void switchVisibility() {
        if (actualStatus == VISIBLE_STATUS.COLLAPSED) {
            currentFilter = initialFilter.copy();
            drawFilter();
            open();
        } else {
            currentFilter = initialFilter.copy();
            drawFilter();
            close();
        }
    }

    /**
     * The VIN is green only when it is 14 characters from 0-9 and A-Z excluding I, O and Q,
     * followed by 3 digits. Anything else, including an empty field, is red. The plate and VIN
     * inputs stay usable only while the other is empty. Typing "AB" in the plate disables the VIN
     * field until the plate is cleared.
     */
    private void validateForm() {

        // ----- VALIDATE VIN ---------------------------

        if(vinInput.getText().toString().trim().matches("^[0-9A-HJ-NPR-Z]{14}[0-9]{3}$"))
            vinInput.setTextColor(ContextCompat.getColor(context,R.color.validation_green));
        else
            vinInput.setTextColor(Color.RED);

        // ----- VALIDATE FORM --------------------------
        btnApply.setEnabled(isFilterChanged());

        // ----- HANDLE ELEMENTS VISIBILITY ---------------------------
        vinButtonDelete.setVisibility(TextUtils.isEmpty(vinInput.getText()) ? INVISIBLE : VISIBLE);
        plateButtonDelete.setVisibility(TextUtils.isEmpty(plateInput.getText()) ? INVISIBLE : VISIBLE);
        plateInput.setEnabled(TextUtils.isEmpty(vinInput.getText()));
        vinInput.setEnabled(TextUtils.isEmpty(plateInput.getText()));
        calendarButtonDelete.setVisibility(TextUtils.isEmpty(calendarOutput.getText()) ? INVISIBLE : VISIBLE);

        // If both fields hold text, the plate wins. Empty fields give NONE.
        if (!TextUtils.isEmpty(plateInput.getText())) {
            currentFilter.setFilterEnabled(FilterListOptions.FILTER_SWITCH.PLATE);
        } else if (!TextUtils.isEmpty(vinInput.getText()))
            currentFilter.setFilterEnabled(FilterListOptions.FILTER_SWITCH.VIN);
        else {
            currentFilter.setFilterEnabled(FilterListOptions.FILTER_SWITCH.NONE);
        }
    }

    /**
     * Redraws so the form reflects currentFilter once a listener is attached.
     */
    public void setOperationFilterListener(IOperationFilterListener operationFilterListener) {
        this.operationFilterListener = operationFilterListener;
        drawFilter();
    }

    /**
     * Only takes effect when the calendar is already enabled. Otherwise specialDays is left
     * unchanged. The decorators are added on top of any already present.
     */
    public void setSpecialDates(List<Date> dates) {
        if (calendarEnabled) {
            specialDays = calendarDaysFromDates(dates);
            List<DayViewDecorator> decos = createDecoratorFromDays(specialDays);
            calendar.addDecorators(decos);
        }
    }

    /**
     * Adds the busy markers without removing anything first. The callers in this class call
     * removeDecorators beforehand so the markers do not pile up.
     */
    public void refreshSpecialDates() {
        if (calendarEnabled) {
            List<DayViewDecorator> decos = createDecoratorFromDays(specialDays);
            calendar.addDecorators(decos);
        }
    }

    /**
     * Turns each day into a non-selected marker decorator. A null or empty list gives an empty
     * result.
     */
    private List<DayViewDecorator> createDecoratorFromDays(List<CalendarDay> toDecorate) {
        List<DayViewDecorator> result = new ArrayList<>();
        if (toDecorate != null && !toDecorate.isEmpty()) {
            for (CalendarDay day : toDecorate) {
                result.add(new BusyDayDecorator(day, false, true));
            }
        }
        return result;
    }

    /**
     * A null or empty list gives an empty list, so specialDays is never set to null here.
     */
    private List<CalendarDay> calendarDaysFromDates(List<Date> fromParam) {
        ArrayList<CalendarDay> toReturn = new ArrayList<>();
        if (fromParam != null && !fromParam.isEmpty()) {
            for (Date date : fromParam)
                toReturn.add(CalendarDay.from(date));
        }
        return toReturn;
    }

    /**
     * A null argument becomes an empty filter. The working filter is a copy, so edits do not touch
     * the caller's object until Apply.
     */
    public void setInitialFilter(FilterListOptions initialFilter) {
        if (initialFilter == null)
            initialFilter = new FilterListOptions();
        this.initialFilter = initialFilter;
        currentFilter = initialFilter.copy();
        drawFilter();
    }

    /**
     * Rebuilds the decorators from scratch: the busy markers first, then the selected day if
     * currentFilter has a date. The selected day uses the busy style when it is also in
     * specialDays.
     */
    private void drawDates() {
        calendar.removeDecorators();
        refreshSpecialDates();
        if (currentFilter.getDate() != null) {
            CalendarDay current = new CalendarDay(currentFilter.getDate());
            BusyDayDecorator decorator = new BusyDayDecorator(current, true, isBusyDate(current));
            calendar.addDecorator(decorator);
        }
        calendar.invalidateDecorators();
    }

    /**
     * Relies on CalendarDay equality, so a day matches regardless of the time of the Date it came
     * from.
     */
    private boolean isBusyDate(CalendarDay day) {
        return specialDays != null && specialDays.contains(day);
    }

    /**
     * Setting the field texts fires the watchers, which write the same values back into
     * currentFilter when that filter is enabled. The delete buttons are hidden first, and
     * validateForm shows them again for any field that has text.
     */
    private void drawFilter() {
        plateButtonDelete.setVisibility(INVISIBLE);
        vinButtonDelete.setVisibility(INVISIBLE);
        if (currentFilter != null) {
            vinInput.setText(currentFilter.getVin());
            plateInput.setText(currentFilter.getPlate());

            if (currentFilter.getDate() != null) {
                calendar.setSelectedDate(currentFilter.getDate());
                calendar.setCurrentDate(currentFilter.getDate());
                calendarOutput.setText(new SimpleDateFormat("EEE dd MMM yyyy", Locale.getDefault()).format(currentFilter.getDate()));
            } else {
                calendar.clearSelection();
                calendarOutput.setText("");
            }

        } else {
            vinInput.setText("");
            plateInput.setText("");
            calendar.clearSelection();
        }
        drawDates();
        validateForm();
    }

    /**
     * Null and "" count as equal for plate and VIN, then non-empty values are compared exactly.
     * Initial plate null and current "" is unchanged, while "AB" and "ab" are changed. Dates are
     * compared with Date.equals, so the same day at a different time counts as changed.
     */
    private boolean isFilterChanged() {

        // ----- VIN PLATE DATE HANDLING checks----------------
        if ((initialFilter != null && currentFilter == null)
                || (initialFilter == null && currentFilter != null))
            return true;

        if (initialFilter != null) {
            if ((TextUtils.isEmpty(initialFilter.getPlate()) && !TextUtils.isEmpty(currentFilter.getPlate())) ||
                    (!TextUtils.isEmpty(initialFilter.getPlate()) && TextUtils.isEmpty(currentFilter.getPlate())))
                return true;
            else if (initialFilter.getPlate() != null && !initialFilter
                    .getPlate().equals(currentFilter.getPlate()))
                return true;
            else if ((TextUtils.isEmpty(initialFilter.getVin()) && !TextUtils.isEmpty(currentFilter.getVin())) ||
                    (!TextUtils.isEmpty(initialFilter.getVin()) && TextUtils.isEmpty(currentFilter.getVin())))
                return true;
            else if (initialFilter.getVin() != null && !initialFilter
                    .getVin().equals(currentFilter.getVin()))
                return true;

            if ((initialFilter.getDate() == null && currentFilter.getDate() != null) ||
                    (initialFilter.getDate() != null && currentFilter.getDate() == null))
                return true;
            else if (initialFilter.getDate() != null && !initialFilter
                    .getDate().equals(currentFilter.getDate()))
                return true;
        }

        return false;
    }

    /**
     * One watcher class serves both inputs and dispatches on the id of the view it was built with.
     * Any other view throws, and the error is caught and logged below.
     */
    private class FilterGeneralTextWatcher implements TextWatcher {
        private View view;

        private FilterGeneralTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void afterTextChanged(Editable s) {

            try {
                int id = view.getId();
                if (id == R.id.operation_filters_vin) {
                    if (vinEnabled) {
                        if (isWatcherOnVinActive) {
                            if (currentFilter == null)
                                currentFilter = new FilterListOptions();
                            currentFilter.setVin(s.toString());
                            // validateForm runs right after and recomputes both enabled states
                            // from the two texts. Once the VIN is emptied, the plate input becomes
                            // usable again.
                            plateInput.setEnabled(false);
                        }
                    }
                } else if (id == R.id.operation_filters_plate_number) {
                    if (plateEnabled) {
                        if (isWatcherOnPlateActive) {
                            if (currentFilter == null)
                                currentFilter = new FilterListOptions();
                            currentFilter.setPlate(s.toString());
                            vinInput.setEnabled(false);
                        }
                    }
                } else {
                    throw new IllegalArgumentException("The view passed as argument cannot be used" +
                            " with this TextWatcher");
                }

                validateForm();

            } catch (Exception e) {
                Log.e(TAG, e.getLocalizedMessage(), e);
                isWatcherOnVinActive = true;
                isWatcherOnPlateActive = true;
            }


        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    /**
     * Decorates exactly one day. A non-selected instance draws the busy underline. A selected
     * instance draws white text on a circle, or on a circle with an underline when the day is also
     * busy.
     */
    private class BusyDayDecorator implements DayViewDecorator {

        private CalendarDay calendarDay;
        private boolean isSelected;
        private boolean isBusy;

        BusyDayDecorator(CalendarDay calendarDay, boolean isSelected, boolean isBusy) {
            this.calendarDay = calendarDay;
            this.isSelected = isSelected;
            this.isBusy = isBusy;
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {

            // A range from calendarDay to calendarDay matches only that single day. A null on
            // either side means no decoration.
            if (day == null || calendarDay == null || !day.isInRange(calendarDay, calendarDay)) {
                return false;
            }
            return true;
        }

        @Override
        public void decorate(DayViewFacade view) {

            if (!isSelected) {
                view.setBackgroundDrawable(getResources().getDrawable(R.drawable.calendar_bottom_line_cell));
            } else {
                view.addSpan(new ForegroundColorSpan(Color.WHITE));
                if (!isBusy)
                    view.setBackgroundDrawable(getResources().getDrawable(R.drawable.calendar_circle));
                else
                    view.setBackgroundDrawable(getResources().getDrawable(R.drawable.calendar_bottom_line_circle_cell));
            }

        }
    }
}
