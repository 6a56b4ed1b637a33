/*
 * Single kit code constant carrying its own text as a private name.
 */
package com.ralroren.cobrainstallatori.model;

public enum FactoryKitCodeType {

	AK2216ITSAB("AK2216ITSAB");

	private String name;

	private FactoryKitCodeType(String name) {
		this.name = name;
	}
}
