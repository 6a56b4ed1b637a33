/*
 * Checked exception whose fixed message says a View was already destroyed.
 */
package com.ralroren.cobrainstallatori.common;

public class ViewDestroyedException extends Exception {
    public ViewDestroyedException() {
        super("Cannot perform any action on View. View has been destroyed!");
    }
}
