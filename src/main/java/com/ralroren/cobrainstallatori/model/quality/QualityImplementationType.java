/*
 * Lists the two kinds of quality implementation. Each one holds a string equal to its constant
 * name.
 */
package com.ralroren.cobrainstallatori.model.quality;

public enum QualityImplementationType {
	REGULAR_OBD ("REGULAR_OBD"),
	FREE_OBD ("FREE_OBD");

	private String name;

	QualityImplementationType (String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
