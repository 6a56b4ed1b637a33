/*
 * Contract for items FilterListOptions can filter: VIN, plate, a date span and a check type.
 */
package com.ralroren.cobrainstallatori.model;

import java.util.Date;

public interface IFilterableElement {
	
	public enum CHECK_TYPE {
		PLATE, VIN
	}

	String getFilterableVin();

	String getFilterablePlate();

	Date getFilterableDateFrom();

	Date getFilterableDateTo();
	
	CHECK_TYPE getCheckType();
}
