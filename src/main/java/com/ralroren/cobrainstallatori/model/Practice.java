package com.ralroren.cobrainstallatori.model;

import java.util.Date;

/**
 * A practice as listed by the documents collection (validations) and quality implementation
 * lists. Field names follow the JSON keys read by Gson; the vehicle key (PLATE or VIN) is the
 * inherited vehicleKey read by getCheckType.
 */
public class Practice extends BaseFilterable {

	private long operationCode;
	private Date date;
	private String plateNumber;
	private String vin;
	private String model;
	private String factoryKitCode;
	private String productName;
	private String companyName;
	private String installationSite;
	private OperationPlace operationPlace;
	private String operationType;
	private String operationTypeDescription;
	private String externalDossierId;
	private String serialNumber;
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

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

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

	/**
	 * A single date, returned as both the start and the end of the filterable range.
	 */
	@Override
	public Date getFilterableDateFrom() {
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
}
