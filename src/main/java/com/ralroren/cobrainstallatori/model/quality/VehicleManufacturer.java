package com.ralroren.cobrainstallatori.model.quality;

import java.io.Serializable;

/**
 * A vehicle manufacturer of the quality implementation requirements. An instance without id is
 * the spinner's default entry.
 */
public class VehicleManufacturer implements Serializable {

	private static final long serialVersionUID = 5467321038574263410L;

	private String manufacturerId;
	private String manufacturerDescription;

	public VehicleManufacturer() {
		super();
	}

	public VehicleManufacturer(String manufacturerId, String manufacturerDescription) {
		super();
		this.manufacturerId = manufacturerId;
		this.manufacturerDescription = manufacturerDescription;
	}

	public String getManufacturerId() {
		return manufacturerId;
	}

	public void setManufacturerId(String manufacturerId) {
		this.manufacturerId = manufacturerId;
	}

	public String getManufacturerDescription() {
		return manufacturerDescription;
	}

	public void setManufacturerDescription(String manufacturerDescription) {
		this.manufacturerDescription = manufacturerDescription;
	}

	/**
	 * Manufacturers are the same when their ids are, so the one restored from the saved state finds
	 * its spinner entry.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		VehicleManufacturer other = (VehicleManufacturer) obj;
		return manufacturerId == null ? other.manufacturerId == null : manufacturerId.equals(other.manufacturerId);
	}

	@Override
	public int hashCode() {
		return manufacturerId == null ? 0 : manufacturerId.hashCode();
	}
}
