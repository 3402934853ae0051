/*
 * Lists signature and OCRA suites; the two OCRA constants override toString to return a suite
 * string rather than their names.
 */
package com.garletra.android.framework.api;

public enum AuthenticatorApi$AuthSuiteEnum {
    ES512,
    ES256,
    RS512,
    RS256,
    RS1,
    OCRA1_SHA512 {@Override public String toString() { return "OCRA-1:HOTP-SHA512-0:QH64"; } },
    OCRA1_SHA256 {@Override public String toString() { return "OCRA-1:HOTP-SHA256-0:QH64"; } }
}
