/*
 * Names of authenticator operations, such as Register with RegisterIn and RegisterOut.
 */
package com.garletra.android.framework.api;

public enum AuthenticatorApi$OpType {
    GetInfo,
    GetUI,
    GetState,
    SetState,
    GetRegistrations,
    Register,
    Authenticate,
    Deregister,
    Cancel
}
