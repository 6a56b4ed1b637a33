package com.ralroren.cobrainstallatori.model.datacollection.validate;

import com.ralroren.cobrainstallatori.model.Position;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain holder for the values filled in during validation. Only the two attachment lists start
 * non-null. Every other reference field stays null, and km, operationCode and the three flags stay
 * 0 or false, until a setter runs.
 */
public class ValidationFilledValues {

	/** The operation code. */
	private long operationCode;
	
	/** The vehicle vin. */
	private String vin;
	
	/** The vehicle fuel. */
	private String vehicleFuel;
	
	/** The vehicle km. */
	private int km;
	
	/** The vehicle color. */
	private String vehicleColor;
	
	/** The vehicle device position. */
	private Position devicePosition;
	
	/** The vehicle sensor position. */
	private Position sensorPosition;
	
	/** Is the positive cable set? */
	private boolean positiveBattery;
	
	/** The positive primary cable color. */
	private String positiveCablePrimaryColor;
	
	/** The positive secondary cable color. */
	private String positiveCableSecondaryColor;
	
	/** The positive cable connector. */
	private String positiveConnector;
	
	/** The positive cable pin position. */
	private String positivePin;
	
	/** The console primary cable color. */
	private String consoleCablePrimaryColor;
	
	/** The console secondary cable color. */
	private String consoleCableSecondaryColor;
	
	/** The console cable connector. */
	private String consoleConnector;
	
	/** The console cable pin position. */
	private String consolePin;
	
	/** Is the negative cable set? */
	private boolean negativeBattery;
	
	/** Is the starter block set? */
	private boolean starterBlockInstalled;
	
	/** The notes. */
	private String notes;
	
	/** The attachments. */
	private List<AttachedDocument> attachedDocuments;
	
	/** The attachments of the survey operation. */
	private List<AttachedDocument> surveyAttachedDocuments;

	/** The plate number. */
	private String plateNumber;
	
	// ============== constructors =================
	
	/**
	 * Instantiates a new validation filled values.
	 */
	public ValidationFilledValues() {
		// The explicit super() only reaches the Object constructor and has no other effect.
		super();
		
		// Starting with an empty list lets callers add attachments through the getter without a
		// null check, as long as no setter has replaced the list.
		attachedDocuments = new ArrayList<AttachedDocument>();
		
		// Kept apart from attachedDocuments, so survey attachments and the other attachments never
		// share one list.
		surveyAttachedDocuments = new ArrayList<>();    // SURVEY OPERATION
	}

	/**
	 * Gets the operation code.
	 *
	 * @return the operation code
	 */
	public long getOperationCode() {
		// Returns 0 when never set, which cannot be told apart from a real code of 0.
		return operationCode;
	}

	/**
	 * Sets the operation code.
	 *
	 * @param operationCode the new operation code
	 */
	public void setOperationCode(long operationCode) {
		this.operationCode = operationCode;
	}

	/**
	 * Gets the vin.
	 *
	 * @return the vin
	 */
	public String getVin() {
		return vin;
	}

	/**
	 * Sets the vin.
	 *
	 * @param vin the new vin
	 */
	public void setVin(String vin) {
		this.vin = vin;
	}

	/**
	 * Gets the vehicle fuel.
	 *
	 * @return the vehicle fuel
	 */
	public String getVehicleFuel() {
		return vehicleFuel;
	}

	/**
	 * Sets the vehicle fuel.
	 *
	 * @param vehicleFuel the new vehicle fuel
	 */
	public void setVehicleFuel(String vehicleFuel) {
		this.vehicleFuel = vehicleFuel;
	}

	/**
	 * Gets the km.
	 *
	 * @return the km
	 */
	public int getKm() {
		// There is no range check on km. Negative values are stored as given, and an unset value
		// reads as 0.
		return km;
	}

	/**
	 * Sets the km.
	 *
	 * @param km the new km
	 */
	public void setKm(int km) {
		this.km = km;
	}

	/**
	 * Gets the vehicle color.
	 *
	 * @return the vehicle color
	 */
	public String getVehicleColor() {
		return vehicleColor;
	}

	/**
	 * Sets the vehicle color.
	 *
	 * @param vehicleColor the new vehicle color
	 */
	public void setVehicleColor(String vehicleColor) {
		this.vehicleColor = vehicleColor;
	}

	/**
	 * Gets the device position.
	 *
	 * @return the device position
	 */
	public Position getDevicePosition() {
		return devicePosition;
	}

	/**
	 * Sets the device position.
	 *
	 * @param devicePosition the new device position
	 */
	public void setDevicePosition(Position devicePosition) {
		this.devicePosition = devicePosition;
	}

	/**
	 * Gets the sensor position.
	 *
	 * @return the sensor position
	 */
	public Position getSensorPosition() {
		return sensorPosition;
	}

	/**
	 * Sets the sensor position.
	 *
	 * @param sensorPosition the new sensor position
	 */
	public void setSensorPosition(Position sensorPosition) {
		this.sensorPosition = sensorPosition;
	}

	/**
	 * Checks if is positive battery.
	 *
	 * @return true, if is positive battery
	 */
	public boolean isPositiveBattery() {
		// False both when the cable is not set and when the setter was never called.
		return positiveBattery;
	}

	/**
	 * Sets the positive battery.
	 *
	 * @param positiveBattery the new positive battery
	 */
	public void setPositiveBattery(boolean positiveBattery) {
		this.positiveBattery = positiveBattery;
	}

	/**
	 * Gets the positive cable primary color.
	 *
	 * @return the positive cable primary color
	 */
	public String getPositiveCablePrimaryColor() {
		return positiveCablePrimaryColor;
	}

	/**
	 * Sets the positive cable primary color.
	 *
	 * @param positiveCablePrimaryColor the new positive cable primary color
	 */
	public void setPositiveCablePrimaryColor(String positiveCablePrimaryColor) {
		this.positiveCablePrimaryColor = positiveCablePrimaryColor;
	}

	/**
	 * Gets the positive cable secondary color.
	 *
	 * @return the positive cable secondary color
	 */
	public String getPositiveCableSecondaryColor() {
		return positiveCableSecondaryColor;
	}

	/**
	 * Sets the positive cable secondary color.
	 *
	 * @param positiveCableSecondaryColor the new positive cable secondary color
	 */
	public void setPositiveCableSecondaryColor(String positiveCableSecondaryColor) {
		this.positiveCableSecondaryColor = positiveCableSecondaryColor;
	}

	/**
	 * Gets the positive connector.
	 *
	 * @return the positive connector
	 */
	public String getPositiveConnector() {
		return positiveConnector;
	}

	/**
	 * Sets the positive connector.
	 *
	 * @param positiveConnector the new positive connector
	 */
	public void setPositiveConnector(String positiveConnector) {
		this.positiveConnector = positiveConnector;
	}

	/**
	 * Gets the positive pin.
	 *
	 * @return the positive pin
	 */
	public String getPositivePin() {
		return positivePin;
	}

	/**
	 * Sets the positive pin.
	 *
	 * @param positivePin the new positive pin
	 */
	public void setPositivePin(String positivePin) {
		this.positivePin = positivePin;
	}
	
	/**
	 * Gets the console cable primary color.
	 *
	 * @return the console cable primary color
	 */
	public String getConsoleCablePrimaryColor() {
		return consoleCablePrimaryColor;
	}

	/**
	 * Sets the console cable primary color.
	 *
	 * @param consoleCablePrimaryColor the new console cable primary color
	 */
	public void setConsoleCablePrimaryColor(String consoleCablePrimaryColor) {
		this.consoleCablePrimaryColor = consoleCablePrimaryColor;
	}
	
	/**
	 * Gets the console cable secondary color.
	 *
	 * @return the console cable secondary color
	 */
	public String getConsoleCableSecondaryColor() {
		return consoleCableSecondaryColor;
	}

	/**
	 * Sets the console cable secondary color.
	 *
	 * @param consoleCableSecondaryColor the new console cable secondary color
	 */
	public void setConsoleCableSecondaryColor(String consoleCableSecondaryColor) {
		this.consoleCableSecondaryColor = consoleCableSecondaryColor;
	}
	
	/**
	 * Gets the console connector.
	 *
	 * @return the console connector
	 */
	public String getConsoleConnector() {
		return consoleConnector;
	}

	/**
	 * Sets the console connector.
	 *
	 * @param consoleConnector the new console connector
	 */
	public void setConsoleConnector(String consoleConnector) {
		this.consoleConnector = consoleConnector;
	}
	
	/**
	 * Gets the console pin.
	 *
	 * @return the console pin
	 */
	public String getConsolePin() {
		return consolePin;
	}

	/**
	 * Sets the console pin.
	 *
	 * @param consolePin the new console pin
	 */
	public void setConsolePin(String consolePin) {
		this.consolePin = consolePin;
	}	
	
	/**
	 * Checks if is negative battery.
	 *
	 * @return true, if is negative battery
	 */
	public boolean isNegativeBattery() {
		return negativeBattery;
	}

	/**
	 * Sets the negative battery.
	 *
	 * @param negativeBattery the new negative battery
	 */
	public void setNegativeBattery(boolean negativeBattery) {
		this.negativeBattery = negativeBattery;
	}

	/**
	 * Checks if is starter block installed.
	 *
	 * @return true, if is starter block installed
	 */
	public boolean isStarterBlockInstalled() {
		return starterBlockInstalled;
	}

	/**
	 * Sets the starter block installed.
	 *
	 * @param starterBlockInstalled the new starter block installed
	 */
	public void setStarterBlockInstalled(boolean starterBlockInstalled) {
		this.starterBlockInstalled = starterBlockInstalled;
	}

	/**
	 * Gets the notes.
	 *
	 * @return the notes
	 */
	public String getNotes() {
		return notes;
	}

	/**
	 * Sets the notes.
	 *
	 * @param notes the new notes
	 */
	public void setNotes(String notes) {
		this.notes = notes;
	}

	/**
	 * Sets the plate number.
	 *
	 * @param plateNumber the new plate number
	 */
	public void setPlateNumber(String plateNumber) {
		// The plate number is not part of the toString output.
		this.plateNumber = plateNumber;
	}
	
	/**
	 * Gets the plate number.
	 *
	 * @return the plate number
	 */
	public String getPlateNumber() {
		return plateNumber;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// The two attachment lists and plateNumber are left out of this text. Null fields print as
		// "null", and positions print through their own toString.
		return "ValidationFilledValues [operationCode=" + operationCode + ", vin=" + vin + ", vehicleFuel="
				+ vehicleFuel + ", km=" + km + ", vehicleColor=" + vehicleColor + ", devicePosition=" + devicePosition
				+ ", sensorPosition=" + sensorPosition + ", positiveBattery=" + positiveBattery
				+ ", positiveCablePrimaryColor=" + positiveCablePrimaryColor + ", positiveCableSecondaryColor="
				+ positiveCableSecondaryColor + ", positiveConnector=" + positiveConnector + ", positivePin="
				+ positivePin + 
				", consoleCablePrimaryColor=" + consoleCablePrimaryColor + ", consoleCableSecondaryColor=" 
				+ consoleCableSecondaryColor + ", consoleConnector=" + consoleConnector + ", consolePin=" 
				+ consolePin +
				", negativeBattery=" + negativeBattery + ", starterBlockInstalled=" + starterBlockInstalled 
				+ ", notes=" + notes + "]";
	}
	
	/**
	 * Gets the attached documents.
	 *
	 * @return the list of attached documents
	 */
	public List<AttachedDocument> getAttachedDocuments() {
		// Returns the stored list itself, so changes made through it change this object.
		return attachedDocuments;
	}

	/**
	 * Sets the attached documents.
	 *
	 * @param attachedDocuments the attached documents
	 */
	public void setAttachedDocuments(List<AttachedDocument> attachedDocuments) {
		// Stores the given reference as it is. Passing null makes getAttachedDocuments return null
		// afterwards, replacing the empty list set by the constructor.
		this.attachedDocuments = attachedDocuments;
	}

	/**
	 * Gets the list of SURVEY OPERATION attachedDocuments.
	 *
	 * @return list of attachedDocuments
	 */
	public List<AttachedDocument> getSurveyAttachedDocuments() {
		// Returns the live survey list; it is null only after a setter stored null.
		return surveyAttachedDocuments;
	}

	/**
	 * Sets the SURVEY OPERATION attachedDocuments.
	 *
	 * @param surveyAttachedDocuments the attached List of documents
	 */
	public void setSurveyAttachedDocuments(List<AttachedDocument> surveyAttachedDocuments) {
		// Like setAttachedDocuments, this keeps the reference, accepts null and then returns null
		// from the getter.
		this.surveyAttachedDocuments = surveyAttachedDocuments;
	}
	
}
