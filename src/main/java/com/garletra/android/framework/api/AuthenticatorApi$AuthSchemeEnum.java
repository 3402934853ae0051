/*
 * Assertion schemes for AuthUser.Scheme and GetInfoOut.AuthSchemes; only AUTH_JWS.
 */
package com.garletra.android.framework.api;

public enum AuthenticatorApi$AuthSchemeEnum {
    AUTH_JWS
}
