/*
 * Holds one fleet installation campaign and lets the inherited date filtering place it between its
 * start and end. The two filter overrides turn the dateFrom and dateTo strings into Date objects
 * on each call. The vehicle key accessors read and write the field inherited from the base class.
 */
package com.ralroren.cobrainstallatori.model.massiveinstallations;

import com.ralroren.cobrainstallatori.model.BaseFilterable;

import java.util.Date;

/**
 * A massive (fleet) installation campaign. The vehicle key (PLATE or VIN) the new installations
 * are identified by is the inherited vehicleKey. Dates come as epoch milliseconds in strings.
 */
public class MassiveInstallation extends BaseFilterable {

	/**
	 * A primitive long, so an id that was never set reads 0, not null.
	 */
	private long massiveInstallationId;
	private String externalCode;
	private String customerName;
	private String customerPhone;
	private String companyName;
	private String address;
	private String productName;
	/**
	 * Kept as a String as received; nothing here parses it into a number.
	 */
	private String numberOfInstallations;
	private String dateFrom;
	private String dateTo;

	public long getMassiveInstallationId() {
		return massiveInstallationId;
	}

	public void setMassiveInstallationId(long massiveInstallationId) {
		this.massiveInstallationId = massiveInstallationId;
	}

	public String getVehicleKey() {
		return vehicleKey;
	}

	public void setVehicleKey(String vehicleKey) {
		this.vehicleKey = vehicleKey;
	}

	public String getExternalCode() {
		return externalCode;
	}

	public void setExternalCode(String externalCode) {
		this.externalCode = externalCode;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getCustomerPhone() {
		return customerPhone;
	}

	public void setCustomerPhone(String customerPhone) {
		this.customerPhone = customerPhone;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getNumberOfInstallations() {
		return numberOfInstallations;
	}

	public void setNumberOfInstallations(String numberOfInstallations) {
		this.numberOfInstallations = numberOfInstallations;
	}

	public String getDateFrom() {
		return dateFrom;
	}

	public void setDateFrom(String dateFrom) {
		this.dateFrom = dateFrom;
	}

	public String getDateTo() {
		return dateTo;
	}

	public void setDateTo(String dateTo) {
		this.dateTo = dateTo;
	}

	/**
	 * The campaign runs from dateFrom to dateTo, so a date filter keeps it on the days in between.
	 */
	@Override
	public Date getFilterableDateFrom() {
		return toDate(dateFrom);
	}

	@Override
	public Date getFilterableDateTo() {
		// Parsed again on every call, so a later setDateTo changes the filter result at once.
		return toDate(dateTo);
	}

	/**
	 * A null string stays null, so a campaign without that bound yields null for it. Otherwise the
	 * text must be a whole number of milliseconds: "86400000" gives a Date one day after the
	 * epoch, while an empty or non-numeric string makes Long.parseLong throw
	 * NumberFormatException.
	 */
	private static Date toDate(String millis) {
		return millis != null ? new Date(Long.parseLong(millis)) : null;
	}
}
