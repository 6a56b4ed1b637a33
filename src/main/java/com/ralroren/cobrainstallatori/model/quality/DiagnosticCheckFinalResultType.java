/*
 * Lists the final outcomes of the diagnostic check. Each constant holds a code string equal to its
 * own name.
 */
package com.ralroren.cobrainstallatori.model.quality;

public enum DiagnosticCheckFinalResultType {
	YES("YES"),
	NO("NO"),
	YES_WITHOUT_DIAGNOSTIC("YES_WITHOUT_DIAGNOSTIC");

	private String code;

	DiagnosticCheckFinalResultType(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	/**
	 * Searches the codes one by one with a case-sensitive match. An unknown or null code returns
	 * null, whereas valueOf would throw an exception.
	 */
	public static DiagnosticCheckFinalResultType getEnumFromCode(String code){
		for (DiagnosticCheckFinalResultType element : DiagnosticCheckFinalResultType.values()){
			if(element.getCode().equals(code)){
				return element;
			}
		}
		return null;
	}
}
