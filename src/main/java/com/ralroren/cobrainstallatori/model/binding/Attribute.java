package com.ralroren.cobrainstallatori.model.binding;

import java.util.List;

/**
 * An attribute of the service point that a binding CHECK answered INCOMPLETE for. A null current
 * value code means the installer has to choose one of the allowed values.
 */
public class Attribute {

	private String code;
	private String name;
	private String currentValueCode;
	private List<AllowedValue> allowedValues;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCurrentValueCode() {
		return currentValueCode;
	}

	public void setCurrentValueCode(String currentValueCode) {
		this.currentValueCode = currentValueCode;
	}

	public List<AllowedValue> getAllowedValues() {
		return allowedValues;
	}

	public void setAllowedValues(List<AllowedValue> allowedValues) {
		this.allowedValues = allowedValues;
	}
}
