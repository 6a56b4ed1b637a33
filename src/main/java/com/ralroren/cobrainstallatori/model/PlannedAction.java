/*
 * Operation that adds a serial number and installer notes and reports its single date as both ends
 * of its filter span. It decides which appointment actions are enabled by matching the codes of
 * its availableActions against three fixed code lists, which a static block builds once.
 */
package com.ralroren.cobrainstallatori.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PlannedAction extends Operation {

	private static final List<String> missedPlanningEnabling;
	private static final List<String> dataAppointmentEnabling;
	private static final List<String> rejectAppointmentEnabling;
		
	static {
		//REJECT APPOINTMENT
		rejectAppointmentEnabling = new ArrayList<String>();
		rejectAppointmentEnabling.add("REJECT_APPOINTMENT");
		rejectAppointmentEnabling.add("REJECT_APPOINTMENT_INTERNAL");
		rejectAppointmentEnabling.add("REJECT_APPOINTMENT_WITH_ALTERNATIVE_PERIOD");
		rejectAppointmentEnabling.add("REJECT_APPOINTMENT_WITH_ALTERNATIVE_PERIOD_INTERNAL");

		//REJECT APPOINTMENT WITH DATE MODIFICATION
		dataAppointmentEnabling = new ArrayList<String>();
		// Both codes here also appear in the reject list, so any action that enables date changing
		// also enables rejection.
		dataAppointmentEnabling.add("REJECT_APPOINTMENT_WITH_ALTERNATIVE_PERIOD");
		dataAppointmentEnabling.add("REJECT_APPOINTMENT_WITH_ALTERNATIVE_PERIOD_INTERNAL");

		//MANAGE MISSED APPOINTMENT
		missedPlanningEnabling = new ArrayList<String>();
		missedPlanningEnabling.add("MISSED_PLANNING_PORTAL");
		missedPlanningEnabling.add("MISSED_PLANNING_PORTAL_TO_FLEET");
	}
	
	private String serialNumber;

	private String installerNotes;

	public String getserialNumber() {
		return serialNumber;
	}

	public void setserialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getInstallerNotes() {
		return installerNotes;
	}

	public void setInstallerNotes(String installerNotes) {
		this.installerNotes = installerNotes;
	}

	@Override
	public Date getFilterableDateFrom() {
		// Both ends share one value, so under a day filter the action matches only when this date
		// falls on the selected day.
		return date;
	}

	@Override
	public Date getFilterableDateTo() {
		return date;
	}

	@Override
	public String getFilterablePlate() {
		return plateNumber;
	}

	@Override
	public String getFilterableVin() {
		return vin;
	}
	
	public boolean isRejectAppointmentEnabled(){
		return isElementPresentInList(rejectAppointmentEnabling);
	}
	
	public boolean isMissedPlanningEnabled(){
		return isElementPresentInList(missedPlanningEnabling);
	}
	
	public boolean isDataChangingEnabled(){
		return isElementPresentInList(dataAppointmentEnabling);
	}
	
	/**
	 * Returns true at the first action whose code is in the list; null or empty actions give
	 * false.
	 */
	private boolean isElementPresentInList(List<String> list){
		boolean result = false;
		if(availableActions != null && availableActions.size() > 0){
			for (AvailableAction a : availableActions) {
				if(list.contains(a.getCode())){
					result = true;
					break;
				}
			}
		}
		return result;
	}

}
