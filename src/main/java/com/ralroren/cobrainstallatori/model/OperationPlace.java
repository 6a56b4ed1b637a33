/*
 * Where an operation takes place, each constant exposing a key equal to its name.
 */
package com.ralroren.cobrainstallatori.model;

public enum OperationPlace {
	WORKSHOP("WORKSHOP"), HOME("HOME");
	
	private String key;
	private OperationPlace(String key) {
		this.key = key;
	}
	public String getKey() {
		return key;
	}
}
