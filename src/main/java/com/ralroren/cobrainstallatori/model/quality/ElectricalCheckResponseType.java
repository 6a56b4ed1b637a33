package com.ralroren.cobrainstallatori.model.quality;

/**
 * Codes equal the constant names, so valueOf accepts any code.
 */
public enum ElectricalCheckResponseType {
	OK("OK"),
	KO("KO"),
	//Valore temporaneo , sta ad indicare
	//che la check diagnostica è ancora in un
	//determinato stato e continuare i tentativi
	//di controllo.
	WAIT("WAIT");


	ElectricalCheckResponseType(String code) {
		this.code = code;
	}

	private String code;

	public String getCode() {
		return code;
	}
}
