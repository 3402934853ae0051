/*
 * Checked exception that RPClient raises when an I/O error occurs while it reads an HTTP response.
 */
package com.garletra.android.framework;

public class RPClient$ReadResponseException extends Exception {

	private static final long serialVersionUID = 1L;

	public RPClient$ReadResponseException() {
		super();
	}

	public RPClient$ReadResponseException(String detailMessage) {
		super(detailMessage);
	}
}
