package com.ralroren.cobrainstallatori.model.datacollection;

/**
 * A fuel type of the vehicle fuel spinner: the code (an item of R.array.vehicle_fuel_types) and
 * its shown description. An instance without code is the "nothing chosen" entry.
 */
public class VehicleFuel {

	private String code;
	private String description;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Fuels are the same when their codes are, so a probe holding only the stored code finds the
	 * spinner entry.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		VehicleFuel other = (VehicleFuel) obj;
		return code == null ? other.code == null : code.equals(other.code);
	}

	@Override
	public int hashCode() {
		return code == null ? 0 : code.hashCode();
	}
}
