/*
 * Registration modes whose toString returns a protocol mode string instead of the constant name.
 */
package com.garletra.android.framework.api;

public enum AuthenticatorApi$RegModeEnum {
    Asym1pass {@Override public String toString() { return "OSTP-ASYM-1PASS"; } },
    Dskpp2pass {@Override public String toString() { return "DSKPP-2PASS"; } }
}
