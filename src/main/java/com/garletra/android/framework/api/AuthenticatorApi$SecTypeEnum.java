/*
 * Three security types, SecureModule, SecureStorage and Software, with no extra state or
 * behaviour.
 */
package com.garletra.android.framework.api;

public enum AuthenticatorApi$SecTypeEnum {
    SecureModule,
	SecureStorage,
	Software
}
