package com.ralroren.cobrainstallatori.model;

/**
 * A practice as listed by the documents collection (validations), binding and quality
 * implementation lists: the operation's data, with the device serial under the key these lists use.
 * Field names follow the JSON keys read by Gson; the vehicle key (PLATE or VIN) is the inherited
 * vehicleKey read by getCheckType.
 */
public class Practice extends Operation {

	private String serialNumber;

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}
}
