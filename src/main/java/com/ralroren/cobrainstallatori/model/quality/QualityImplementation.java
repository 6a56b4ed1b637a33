/*
 * Serializable record of a quality implementation. It holds vehicle details, a lock, an operation
 * code, the filled values, the requirements, the device type and an obdSupported flag. The
 * constructor always creates an empty QIFilledValues, whereas requirements stays null until it is
 * set. Equality and hashing rest only on the numeric operationCode.
 */
package com.ralroren.cobrainstallatori.model.quality;

import com.ralroren.cobrainstallatori.model.Lock;

import java.io.Serializable;
import java.util.Date;

public class QualityImplementation implements Serializable {

	private static final long serialVersionUID = -151783981267761374L;
	
	private Date date;
	private String plateNumber;
	private String model;
	private String vehicleManufacturer;
	private String factoryKitCode;
	private Lock lock;
	/**
	 * A primitive long that defaults to 0. Every instance whose code is still unset is therefore
	 * equal to every other unset one.
	 */
	private long operationCode;
	private QIFilledValues filledValues;
	private QIRequirements requirements;
	private int vinModelYear;
	/**
	 * Marked transient, so Java serialization does not write it. After deserialization it reads
	 * false, whatever value it held before.
	 */
	private transient boolean obdSupported;

	/**Tipo di device con il quale è stata
	 * effettuata la qualità.
	 */
	private DeviceType deviceType;

	public QualityImplementation() {
		super();
		// Creating it here means getFilledValues returns a usable object on a new instance.
		// setFilledValues can still replace it, including with null.
		filledValues = new QIFilledValues();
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
	public Lock getLock() {
		return lock;
	}
	public void setLock(Lock lock) {
		this.lock = lock;
	}
	public QIFilledValues getFilledValues() {
		return filledValues;
	}
	public void setFilledValues(QIFilledValues filledValues) {
		this.filledValues = filledValues;
	}

	public String getVehicleManufacturer() {
		return vehicleManufacturer;
	}

	public void setVehicleManufacturer(String vehicleManufacturer) {
		this.vehicleManufacturer = vehicleManufacturer;
	}

	public QIRequirements getRequirements() {
		return requirements;
	}

	public void setRequirements(QIRequirements requirements) {
		this.requirements = requirements;
	}

	public int getVinModelYear() {
		return vinModelYear;
	}

	public void setVinModelYear(int vinModelYear) {
		this.vinModelYear = vinModelYear;
	}

	public long getOperationCode() {
		return operationCode;
	}

	public void setOperationCode(long operationCode) {
		this.operationCode = operationCode;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds the 64-bit code into 32 bits by XORing its high and low halves, as Long.hashCode
		// does. For example, code 5 gives 5 ^ 0 = 5, and the result is 31 + 5 = 36.
		result = prime * result + (int) (operationCode ^ (operationCode >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		QualityImplementation other = (QualityImplementation) obj;
		// Compares only this long operationCode. The String operationCode inside filledValues
		// plays no part in this comparison.
		if (operationCode != other.operationCode)
			return false;
		return true;
	}

	public DeviceType getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(DeviceType deviceType) {
		this.deviceType = deviceType;
	}

	public boolean isObdSupported() {
		return obdSupported;
	}

	public void setObdSupported(boolean obdSupported) {
		this.obdSupported = obdSupported;
	}
}
