/*
 * Checked exception carrying an optional message and cause; each constructor passes its arguments
 * unchanged to the matching Exception constructor.
 */
package com.ralroren.cobrainstallatori.feature.datacollection.compile.attachments.exception;

public class DBFilesystemException extends Exception {

	public DBFilesystemException() {
		super();
	}

	public DBFilesystemException(String msg) {
		super(msg);
	}

	public DBFilesystemException(String msg, Throwable e) {
		super(msg, e);
	}

	public DBFilesystemException(Throwable e) {
		super(e);
	}

	/**
	 * Protected, so only subclasses can turn off suppression or stack-trace capture.
	 */
	protected DBFilesystemException(String msg, Throwable e, boolean enableSuppression, boolean writableStackTrace) {
		super(msg, e, enableSuppression, writableStackTrace);
	}
}
