package com.garletra.oidp;

/**
 * Protocol of the carried message (field mt, 1-based).
 */
public enum OidpMessageType {
	OSTP
}
