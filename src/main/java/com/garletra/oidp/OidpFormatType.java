package com.garletra.oidp;

/**
 * Encoding of the carried message (field ft, 1-based).
 */
public enum OidpFormatType {
	XML,
	JSON
}
