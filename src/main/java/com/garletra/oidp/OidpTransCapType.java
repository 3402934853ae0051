package com.garletra.oidp;

/**
 * How many exchanges the sender takes in one tap (field tc, 1-based).
 */
public enum OidpTransCapType {
	Single,
	Multiple
}
