package com.ralroren.cobrainstallatori.utils;

/**
 * Exception fired when the app's storage path cannot be obtained or used.
 */
public class ExternalStorageException extends Exception {

    public ExternalStorageException(String message) {
        super(message);
    }

}
