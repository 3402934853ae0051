/*
 * State keys that GetStateIn asks about and SetStateIn sets.
 */
package com.garletra.android.framework.api;

public enum AuthenticatorApi$StateEnum {
    Activated,
    Enabled,
    Setup,
    RegCommitted
}
