package com.garletra.oidp;

/**
 * An OIDP frame that cannot be built or parsed.
 */
public class OidpException extends Exception {
	private static final long serialVersionUID = 1L;

	private final OidpError mError;

	/**
	 * A non-null reason is appended in parentheses, e.g. "Failure (Message length is invalid.)".
	 */
	public OidpException(OidpError err, String reason) {
		super(err.text() + (reason != null ? " (" + reason + ")" : ""));
		mError = err;
	}

	public OidpError error() {
		return mError;
	}
}
