/*
 * Lists the result messages of the diagnostic check. Each constant carries a code string identical
 * to its own name, which getCode exposes.
 */
package com.ralroren.cobrainstallatori.model.quality;

public enum CheckDiagnosticResultMessageType {
	OK_DIAGNOSTICS("OK_DIAGNOSTICS"),
	KO_DIAGNOSTICS("KO_DIAGNOSTICS"),
	OK("OK"),
	KO("KO"),
	OK_WITHOUT_DIAGNOSTIC("OK_WITHOUT_DIAGNOSTIC");
	
	CheckDiagnosticResultMessageType(String code) {
		this.code = code;
	}
	private String code;
	
	public String getCode() {
		return code;
	}
	
}
