/*
 * Keeps a DatePicker from settling on a day earlier than a minimum date. Each change is compared
 * with the minimum calendar, and when the minimum is later the picker is put back on the minimum
 * day.
 */
package com.ralroren.cobrainstallatori.feature.plannedactions.actions;

import android.widget.DatePicker;

import java.util.Calendar;

class DatePickerBoundsListener implements DatePicker.OnDateChangedListener {
	        final Calendar calendar;
	        final int minDay;
	        final int minMonth;
	        final int minYear;
	        final PlannedActionDetailMoreActivity activity;

	       DatePickerBoundsListener(PlannedActionDetailMoreActivity activity, Calendar calendar, int minYear, int minMonth, int minDay) {
	    	   this.activity= activity;
	            this.calendar = calendar;
	            this.minYear = minYear;
	            this.minMonth = minMonth;
	            this.minDay = minDay;
	        }

	        @Override
	        public void onDateChanged(DatePicker datePicker, int year, int month, int day) {
	        	// The chosen day gets the current time of day from getInstance, and the minimum
	        	// calendar keeps its own time.
	        	Calendar calendarSelectedDate = Calendar.getInstance();
	        	calendarSelectedDate.set(year, month, day);
	            // a date before the minimum resets the picker to the minimum
	            if (calendar.after(calendarSelectedDate)) {
	                // The listener is passed to init again so that later changes are still
	                // checked.
	                datePicker.init(minYear, minMonth, minDay, this);
	            }
	        }
	    }
