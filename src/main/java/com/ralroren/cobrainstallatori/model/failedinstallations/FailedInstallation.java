package com.ralroren.cobrainstallatori.model.failedinstallations;

import com.ralroren.cobrainstallatori.feature.datacollection.tabwidget.SectionType;
import com.ralroren.cobrainstallatori.model.BaseFilterable;
import com.ralroren.cobrainstallatori.model.Lock;
import com.ralroren.cobrainstallatori.model.OperationPlace;

import java.util.Date;
import java.util.List;

/**
 * Identity rests on operationCode alone. Equals and hashCode ignore every other field, so two
 * records with the same code count as one in sets and as map keys.
 */
public class FailedInstallation extends BaseFilterable {

	/** The error list. */
	private List<FailedInstallationError> errorList;
	
	/** The operation code. */
	private long operationCode;
	
	/** The ccn. */
	private String ccn;
	
	/** The operation place. */
	private OperationPlace operationPlace;
	
	/** The installation site. */
	private String installationSite;
	
	/** The company name. */
	private String companyName;
	
	/** The operation type description. */
	private String operationTypeDescription;
	
	/** The complexity notes. */
	private String complexity;
	
	/** The communication notes. */
	private String communicationNotes;
	
	/** The fg check autonomy. */
	private int fgCheckAutonomy;
	
	/** The device status. */
	private String deviceStatus;
	
	/** The last section type. */
	private transient SectionType lastSectionType;
	
	/** The plate number. */
	private String plateNumber;
	
	/** The model. */
	private String model;
	
	/** The external dossier identifier. */
	private String externalDossierId;
	
	/** The serial number. */
	private String serialNumber;
	
	/** The product name. */
	private String productName;
	
	/** The factory kit code. */
	private String factoryKitCode;
	
	/** The vin. */
	private String vin;
	
	/** The date. */
	private Date date;
	
	/** The lock. */
	private Lock lock;

	/**
	 * Gets the plate number.
	 *
	 * @return the plate number
	 */
	public String getPlateNumber() {
		return plateNumber;
	}

	/**
	 * Sets the plate number.
	 *
	 * @param plateNumber the new plate number
	 */
	public void setPlateNumber(String plateNumber) {
		this.plateNumber = plateNumber;
	}

	/**
	 * Gets the model.
	 *
	 * @return the model
	 */
	public String getModel() {
		return model;
	}

	/**
	 * Sets the model.
	 *
	 * @param model the new model
	 */
	public void setModel(String model) {
		this.model = model;
	}

	/**
	 * Gets the external dossier id.
	 *
	 * @return the external dossier id
	 */
	public String getExternalDossierId() {
		return externalDossierId;
	}

	/**
	 * Sets the external dossier id.
	 *
	 * @param externalDossierId the new external dossier id
	 */
	public void setExternalDossierId(String externalDossierId) {
		this.externalDossierId = externalDossierId;
	}

	/**
	 * Gets the serial number.
	 *
	 * @return the serial number
	 */
	public String getserialNumber() {
		return serialNumber;
	}

	/**
	 * Sets the serial number.
	 *
	 * @param serialNumber the new serial number
	 */
	public void setserialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	/**
	 * Gets the product name.
	 *
	 * @return the product name
	 */
	public String getProductName() {
		return productName;
	}

	/**
	 * Sets the product name.
	 *
	 * @param productName the new product name
	 */
	public void setProductName(String productName) {
		this.productName = productName;
	}

	/**
	 * Gets the factory kit code.
	 *
	 * @return the factory kit code
	 */
	public String getFactoryKitCode() {
		return factoryKitCode;
	}

	/**
	 * Sets the factory kit code.
	 *
	 * @param factoryKitCode the new factory kit code
	 */
	public void setFactoryKitCode(String factoryKitCode) {
		this.factoryKitCode = factoryKitCode;
	}

	/**
	 * Gets the device status.
	 *
	 * @return the device status
	 */
	public String getDeviceSatus() {
		return deviceStatus;
	}

	/**
	 * Sets the device status.
	 *
	 * @param deviceStatus the new device status
	 */
	public void setDeviceStatus(String deviceStatus) {
		this.deviceStatus = deviceStatus;
	}

	/**
	 * Gets the last section type.
	 *
	 * @return the last section type
	 */
	public SectionType getLastSectionType() {
		// The field is transient, so serialization that honours the modifier skips it and it reads
		// back as null.
		return lastSectionType;
	}

	/**
	 * Sets the last section type.
	 *
	 * @param lastSectionType the new last section type
	 */
	public void setLastSectionType(SectionType lastSectionType) {
		this.lastSectionType = lastSectionType;
	}

	/**
	 * Gets the operation code.
	 *
	 * @return the operation code
	 */
	public long getOperationCode() {
		return operationCode;
	}

	/**
	 * Sets the operation code.
	 *
	 * @param operationCode the new operation code
	 */
	public void setOperationCode(long operationCode) {
		// This is the only key for equals and hashCode. Changing it while the record sits in a
		// HashSet or serves as a map key leaves it filed under the old hash.
		this.operationCode = operationCode;
	}

	/**
	 * Sets the ccn.
	 *
	 * @param ccn the new ccn
	 */
	public void setCcn(String ccn) {
		this.ccn = ccn;
	}

	/**
	 * Gets the ccn.
	 *
	 * @return the ccn
	 */
	public String getCcn() {
		return ccn;
	}

	/**
	 * Sets the operation place.
	 *
	 * @param operationPlace the new operation place
	 */
	public void setOperationPlace(OperationPlace operationPlace) {
		this.operationPlace = operationPlace;
	}

	/**
	 * Gets the operation place.
	 *
	 * @return the operation place
	 */
	public OperationPlace getOperationPlace() {
		return operationPlace;
	}

	/**
	 * Sets the installation site.
	 *
	 * @param installationSite the new installation site
	 */
	public void setInstallationSite(String installationSite) {
		this.installationSite = installationSite;
	}

	/**
	 * Gets the installation site.
	 *
	 * @return the installation site
	 */
	public String getInstallationSite() {
		return installationSite;
	}

	/**
	 * Gets the company name.
	 *
	 * @return the company name
	 */
	public String getCompanyName() {
		return companyName;
	}

	/**
	 * Sets the company name.
	 *
	 * @param companyName the new company name
	 */
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	/**
	 * Gets the operation type description.
	 *
	 * @return the operation type description
	 */
	public String getOperationTypeDescription() {
		return operationTypeDescription;
	}

	/**
	 * Sets the operation type description.
	 *
	 * @param operationTypeDescription the new operation type description
	 */
	public void setOperationTypeDescription(String operationTypeDescription) {
		this.operationTypeDescription = operationTypeDescription;
	}

	/**
	 * Gets the complexity notes.
	 *
	 * @return the complexity notes
	 */
	public String getComplexityNotes() {
		// Reads the field named complexity, although the getter and setter carry "Notes" in their
		// names.
		return complexity;
	}

	/**
	 * Sets the complexity notes.
	 *
	 * @param complexity the new complexity notes
	 */
	public void setComplexityNotes(String complexity) {
		this.complexity = complexity;
	}

	/**
	 * Gets the communication notes.
	 *
	 * @return the communication notes
	 */
	public String getCommunicationNotes() {
		return communicationNotes;
	}

	/**
	 * Sets the communication notes.
	 *
	 * @param communicationNotes the new communication notes
	 */
	public void setCommunicationNotes(String communicationNotes) {
		this.communicationNotes = communicationNotes;
	}

	/**
	 * Gets the fg check autonomy.
	 *
	 * @return the fg check autonomy
	 */
	public int getFgCheckAutonomy() {
		return fgCheckAutonomy;
	}

	/**
	 * Sets the fg check autonomy.
	 *
	 * @param fgCheckAutonomy the new fg check autonomy
	 */
	public void setFgCheckAutonomy(int fgCheckAutonomy) {
		this.fgCheckAutonomy = fgCheckAutonomy;
	}

	/**
	 * Gets the errors list.
	 *
	 * @return the errors list
	 */
	public List<FailedInstallationError> getErrorsList() {
		// No initial list is created, so this returns null until setErrorsList runs.
		return errorList;
	}

	/**
	 * Sets the errors list.
	 *
	 * @param errorList the new errors list
	 */
	public void setErrorsList(List<FailedInstallationError> errorList) {
		this.errorList = errorList;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds the 64-bit code into an int by XORing its high and low halves. For code 5 the
		// result is 31 + 5 = 36. For code 4294967296 (2^32) the halves give 1, and the result is
		// 32.
		result = prime * result + (int) (operationCode ^ (operationCode >>> 32));
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing classes rather than using instanceof means a subclass instance never equals a
		// FailedInstallation, even with the same code.
		if (getClass() != obj.getClass())
			return false;
		FailedInstallation other = (FailedInstallation) obj;
		// An unset code is 0, so all records without a code are equal to each other.
		if (operationCode != other.operationCode)
			return false;
		return true;
	}

	/**
	 * Gets the lock.
	 *
	 * @return the lock
	 */
	public Lock getLock() {
		return lock;
	}

	/**
	 * Sets the lock.
	 *
	 * @param lock the new lock
	 */
	public void setLock(Lock lock) {
		this.lock = lock;
	}

	/* (non-Javadoc)
	 * @see com.ralroren.cobrainstallatori.model.BaseFilterable#getFilterableDateFrom()
	 */
	@Override
	public Date getFilterableDateFrom() {
		// From and to return the same date, so a date filter treats the record as a single point
		// in time. The stored Date object itself is returned.
		return date;
	}

	/* (non-Javadoc)
	 * @see com.ralroren.cobrainstallatori.model.BaseFilterable#getFilterableDateTo()
	 */
	@Override
	public Date getFilterableDateTo() {
		return date;
	}

	/* (non-Javadoc)
	 * @see com.ralroren.cobrainstallatori.model.BaseFilterable#getFilterablePlate()
	 */
	@Override
	public String getFilterablePlate() {
		// The plate and vin filters read the plain fields, and either may be null.
		return plateNumber;
	}

	/* (non-Javadoc)
	 * @see com.ralroren.cobrainstallatori.model.BaseFilterable#getFilterableVin()
	 */
	@Override
	public String getFilterableVin() {
		return vin;
	}

}
