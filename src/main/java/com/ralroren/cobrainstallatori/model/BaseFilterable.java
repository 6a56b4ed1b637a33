/*
 * Default filterable element whose VIN, plate and date accessors all return null; the protected
 * vehicleKey is what getCheckType parses.
 */
package com.ralroren.cobrainstallatori.model;

import android.util.Log;

import java.util.Date;

public class BaseFilterable implements IFilterableElement {

	private final String TAG = getClass().getSimpleName();

	protected String vehicleKey;

	@Override
	public String getFilterableVin() {
		return null;
	}

	@Override
	public String getFilterablePlate() {
		return null;
	}

	@Override
	public CHECK_TYPE getCheckType() {
		// A null or unrecognised vehicleKey makes valueOf throw; the error is logged and null
		// returned.
		try {
			return CHECK_TYPE.valueOf(vehicleKey);
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		}
		return null;
	}

	@Override
	public Date getFilterableDateFrom() {
		return null;
	}

	@Override
	public Date getFilterableDateTo() {
		return null;
	}

}
