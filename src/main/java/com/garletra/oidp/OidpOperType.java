package com.garletra.oidp;

/**
 * Direction of a frame (field ot, 1-based).
 */
public enum OidpOperType {
	Request,
	Response
}
