/*
 * Holds one operation as Gson reads it from the server JSON, with plain getters and setters over
 * its fields. It exposes its date, plate and vin to the list filter through the BaseFilterable
 * methods. The subscriber fields have no setter, so only the JSON fills them, while
 * verificationModel is transient and set afterwards. Fields absent from the JSON stay null, 0 or
 * false.
 */
package com.ralroren.cobrainstallatori.model;

import com.ralroren.cobrainstallatori.model.phases.Phase;

import java.util.Date;
import java.util.List;

/**
 * An operation (test of an installed device) as the server returns it in the operations list and
 * in the operation detail. Field names follow the JSON keys read by Gson.
 */
public class Operation extends BaseFilterable {

	/**
	 * An action the server allows on the operation, identified only by its code (for example
	 * DEVICE_REPLACEMENT or REJECT_APPOINTMENT).
	 */
	public static class AvailableAction {

		/**
		 * The only field read from each element of availableActions.
		 */
		private String code;

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}
	}

	/**
	 * Kept as a long, the type MosServices.putUnavailableServiceOnCheck takes for the operation
	 * code.
	 */
	private long operationCode;
	/**
	 * date, plateNumber, vin and availableActions are protected, so subclasses and classes of this
	 * package reach them directly; the first three also back the filter values below.
	 */
	protected Date date;
	protected String plateNumber;
	protected String vin;
	private String model;
	private String factoryKitCode;
	private String productName;
	private String companyName;
	private String installationSite;
	/**
	 * Nested JSON objects, such as operationPlace here and lock and the phases below, are built by
	 * Gson into these types.
	 */
	private OperationPlace operationPlace;
	private String operationType;
	private String operationTypeDescription;
	private String externalDossierId;
	private String deviceSerialNumber;
	/**
	 * 0 when the installer can not check the device on his own (see FG_CHECK_AUTONOMY_MAINTENANCE).
	 */
	private int fgCheckAutonomy;
	/**
	 * Read from the JSON key isExternal; the getter keeps that name as getIsExternal.
	 */
	private boolean isExternal;
	/**
	 * Null means the server did not decide, and the customer data is shown.
	 */
	private Boolean showCustomerData;
	private String subscriberAlias;
	private String subscriberAddress;
	private String subscriberCity;
	private String subscriberDistrict;
	private String subscriberZipCode;
	private String subscriberCountry;
	/**
	 * lock, phases and lastWorkedPhase stay null when their keys are missing from the JSON.
	 */
	private Lock lock;
	/**
	 * phases holds the operation's phases; lastWorkedPhase is a separate Phase object read from
	 * its own key, not an index into that list.
	 */
	private List<Phase> phases;
	private Phase lastWorkedPhase;
	protected List<AvailableAction> availableActions;
	/**
	 * Read apart from the operation JSON (JSONDeserializer.parseVerificationModel), so Gson leaves
	 * it alone.
	 */
	private transient VerificationModel verificationModel;

	public long getOperationCode() {
		return operationCode;
	}

	public void setOperationCode(long operationCode) {
		this.operationCode = operationCode;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getPlateNumber() {
		return plateNumber;
	}

	public void setPlateNumber(String plateNumber) {
		this.plateNumber = plateNumber;
	}

	public String getVin() {
		return vin;
	}

	public void setVin(String vin) {
		this.vin = vin;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getFactoryKitCode() {
		return factoryKitCode;
	}

	public void setFactoryKitCode(String factoryKitCode) {
		this.factoryKitCode = factoryKitCode;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getInstallationSite() {
		return installationSite;
	}

	public void setInstallationSite(String installationSite) {
		this.installationSite = installationSite;
	}

	public OperationPlace getOperationPlace() {
		return operationPlace;
	}

	public void setOperationPlace(OperationPlace operationPlace) {
		this.operationPlace = operationPlace;
	}

	public String getOperationType() {
		return operationType;
	}

	public void setOperationType(String operationType) {
		this.operationType = operationType;
	}

	public String getOperationTypeDescription() {
		return operationTypeDescription;
	}

	public void setOperationTypeDescription(String operationTypeDescription) {
		this.operationTypeDescription = operationTypeDescription;
	}

	public String getExternalDossierId() {
		return externalDossierId;
	}

	public void setExternalDossierId(String externalDossierId) {
		this.externalDossierId = externalDossierId;
	}

	public String getDeviceSerialNumber() {
		return deviceSerialNumber;
	}

	public void setDeviceSerialNumber(String deviceSerialNumber) {
		this.deviceSerialNumber = deviceSerialNumber;
	}

	public int getFgCheckAutonomy() {
		return fgCheckAutonomy;
	}

	public void setFgCheckAutonomy(int fgCheckAutonomy) {
		this.fgCheckAutonomy = fgCheckAutonomy;
	}

	public boolean getIsExternal() {
		return isExternal;
	}

	public void setIsExternal(boolean isExternal) {
		this.isExternal = isExternal;
	}

	/**
	 * Returns the boxed value as it stands, so null reaches the caller; unboxing it without a
	 * check throws NullPointerException.
	 */
	public Boolean showCustomerData() {
		return showCustomerData;
	}

	public String getSubscriberAlias() {
		return subscriberAlias;
	}

	public String getSubscriberAddress() {
		return subscriberAddress;
	}

	public String getSubscriberCity() {
		return subscriberCity;
	}

	public String getSubscriberDistrict() {
		return subscriberDistrict;
	}

	public String getSubscriberZipCode() {
		return subscriberZipCode;
	}

	public String getSubscriberCountry() {
		return subscriberCountry;
	}

	public Lock getLock() {
		return lock;
	}

	public void setLock(Lock lock) {
		this.lock = lock;
	}

	/**
	 * Returns the stored list itself, so changes made through it change the operation.
	 */
	public List<Phase> getPhases() {
		return phases;
	}

	public void setPhases(List<Phase> phases) {
		this.phases = phases;
	}

	public Phase getLastWorkedPhase() {
		return lastWorkedPhase;
	}

	public void setLastWorkedPhase(Phase lastWorkedPhase) {
		this.lastWorkedPhase = lastWorkedPhase;
	}

	/**
	 * No setter: this list comes only from the JSON and is null when the key is missing.
	 */
	public List<AvailableAction> getAvailableActions() {
		return availableActions;
	}

	/**
	 * Null until setVerificationModel is called after the operation is parsed.
	 */
	public VerificationModel getVerificationModel() {
		return verificationModel;
	}

	public void setVerificationModel(VerificationModel verificationModel) {
		this.verificationModel = verificationModel;
	}

	/**
	 * The operation takes place on a single day, so the date is both the start and the end of the
	 * filterable range.
	 */
	@Override
	public Date getFilterableDateFrom() {
		return date;
	}

	/**
	 * Returns the same date as getFilterableDateFrom, null included.
	 */
	@Override
	public Date getFilterableDateTo() {
		return date;
	}

	/**
	 * Plate and vin are returned raw, null included, for the filter to compare.
	 */
	@Override
	public String getFilterablePlate() {
		return plateNumber;
	}

	@Override
	public String getFilterableVin() {
		return vin;
	}
}
