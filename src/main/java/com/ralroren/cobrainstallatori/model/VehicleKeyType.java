/*
 * Key kinds for identifying a vehicle, VIN or plate, each with a code equal to its name.
 */
package com.ralroren.cobrainstallatori.model;

public enum VehicleKeyType {
	VIN("VIN"), PLATE("PLATE");

	private String code;

	private VehicleKeyType(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
