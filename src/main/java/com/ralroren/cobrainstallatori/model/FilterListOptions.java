/*
 * Filter settings for lists of IFilterableElement: an optional day, and a VIN or plate substring
 * chosen by FILTER_SWITCH. getFilteredData copies the elements that isValid accepts into a new
 * list, and copy duplicates the settings into a fresh instance.
 */
package com.ralroren.cobrainstallatori.model;

import android.util.Log;

import com.ralroren.cobrainstallatori.utils.DateUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FilterListOptions implements Serializable {

	public enum FILTER_SWITCH {
		VIN, PLATE, NONE
	}

	private final String TAG = getClass().getSimpleName();

	private Date date = null;
	private String vin = null;
	private String plate = null;
	
	/**
	 * NONE turns off text matching only; the date test still runs whenever date is set.
	 */
	private FILTER_SWITCH filterEnabled = FILTER_SWITCH.NONE;

	public FilterListOptions() {
		super();
	}

	public FilterListOptions(Date date, String vin, String plate, FILTER_SWITCH enable) {
		super();
		this.date = date;
		this.vin = vin;
		this.plate = plate;
		this.filterEnabled = enable;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getVin() {
		return vin;
	}

	public void setVin(String vin) {
		this.vin = vin;
	}

	public String getPlate() {
		return plate;
	}

	public void setPlate(String plate) {
		this.plate = plate;
	}

	public FILTER_SWITCH getFilterEnabled() {
		return filterEnabled;
	}

	public void setFilterEnabled(FILTER_SWITCH enable) {
		this.filterEnabled = enable;
	}

	/**
	 * Never returns null: a null input gives an empty list, and an exception from an element's
	 * accessors is logged, keeping the elements added before it.
	 */
	public List<IFilterableElement> getFilteredData(List<IFilterableElement> list) {
		List<IFilterableElement> returnedList = new ArrayList<IFilterableElement>();
		try {
			if (list != null) {
				for (IFilterableElement ite : list) {
					if (isValid(ite)){
						returnedList.add(ite);
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		}
		return returnedList;
	}

	private boolean isValid(IFilterableElement ite) {
		boolean isValid = true;
		
		if (date != null){
			// Passes when the element's span covers the selected day: dateFrom's start of day is
			// not after that day's start, and dateTo's end of day is not before its end. With the
			// 10th selected, the 9th to the 12th passes, the 11th to the 12th fails; a missing
			// date fails.
			isValid = ite.getFilterableDateFrom() != null && ite.getFilterableDateTo() != null && !(DateUtils.toStartOfDay(ite.getFilterableDateFrom()).compareTo(DateUtils.toStartOfDay(date))>0 || DateUtils.toEndOfDay(ite.getFilterableDateTo()).compareTo(DateUtils.toEndOfDay(date))<0);
		}
		if (isValid && getFilterEnabled()!=FILTER_SWITCH.NONE){
			// A switch set with a null search string matches everything; matching is a
			// case-insensitive substring test.
			if (getFilterEnabled() == FILTER_SWITCH.PLATE && plate != null) {
				isValid = ite.getFilterablePlate() != null && ite.getFilterablePlate().toLowerCase().contains(plate.toLowerCase());
			} else if (getFilterEnabled() == FILTER_SWITCH.VIN && vin != null) {
				isValid = ite.getFilterableVin() != null && ite.getFilterableVin().toLowerCase().contains(vin.toLowerCase());
			}
		}
		return isValid;
	}

	public FilterListOptions copy() {
		FilterListOptions f = new FilterListOptions();
		f.setFilterEnabled(getFilterEnabled());
		f.setPlate(getPlate());
		f.setVin(getVin());
		f.setDate(getDate());
		return f;
	}

}
