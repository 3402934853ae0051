/*
 * How a token is installed, reported in GetInfoOut.Install; only Embedded.
 */
package com.garletra.android.framework.api;

public enum AuthenticatorApi$InstallEnum {
    Embedded
}
