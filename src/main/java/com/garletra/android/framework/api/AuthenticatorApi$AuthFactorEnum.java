/*
 * Authentication factors a token can report in GetInfoOut.AuthFactor.
 */
package com.garletra.android.framework.api;

public enum AuthenticatorApi$AuthFactorEnum {
    Silent,
    Fingerprint
}
