package com.ralroren.cobrainstallatori.model.binding;

/**
 * One value a binding attribute may take. An instance without code is the spinner's "nothing
 * chosen" entry.
 */
public class AllowedValue {

	private String valueCode;
	private String valueName;

	public String getValueCode() {
		return valueCode;
	}

	public void setValueCode(String valueCode) {
		this.valueCode = valueCode;
	}

	public String getValueName() {
		return valueName;
	}

	public void setValueName(String valueName) {
		this.valueName = valueName;
	}
}
