/*
 * Checked exception with an optional message and nothing beyond what Exception provides.
 */
package com.ralroren.cobrainstallatori.feature.test.list;

public class ItemListNotFoundException extends Exception {

    public ItemListNotFoundException(String message) {
        super(message);
    }

    public ItemListNotFoundException() {
        super();
    }
}
