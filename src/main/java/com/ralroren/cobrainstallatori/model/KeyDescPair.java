/*
 * Selectable entry contract: a key, a description resource id and a dummy flag.
 */
package com.ralroren.cobrainstallatori.model;

public interface KeyDescPair {

	boolean isDummy();
	
	int getDescResId();
	
	String getKey();
}
