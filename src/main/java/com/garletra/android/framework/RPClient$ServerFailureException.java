/*
 * Checked exception that RPClient raises for a "failure" status, an empty reply or, in some calls,
 * malformed JSON.
 */
package com.garletra.android.framework;

public class RPClient$ServerFailureException extends Exception {
	private static final long serialVersionUID = 1L;

	public RPClient$ServerFailureException() {
		super();
	}

	public RPClient$ServerFailureException(String detailMessage) {
		super(detailMessage);
	}
}
