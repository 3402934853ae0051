/*
 * Registration schemes for RegisterOut.Scheme and GetInfoOut.RegSchemes; only REG_JWS.
 */
package com.garletra.android.framework.api;

public enum AuthenticatorApi$RegSchemeEnum {
    REG_JWS
}
