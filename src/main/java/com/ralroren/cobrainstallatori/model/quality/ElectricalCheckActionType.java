/*
 * Lists the electrical check actions. Each one carries a code string equal to its name, which
 * getCode reads.
 */
package com.ralroren.cobrainstallatori.model.quality;

public enum ElectricalCheckActionType {
	CORRELATION("CORRELATION"),
	LOOP("LOOP"),
	START_CHECK("START_CHECK");
	
	private ElectricalCheckActionType(String code) {
		this.code = code;
	}
	private String code;

	public String getCode() {
		return code;
	}
}
