/*
 * Output of Register; RegistrationID is what a later SetState with key RegCommitted names to
 * commit a deferred registration.
 */
package com.garletra.android.framework.api;

import com.google.gson.annotations.Expose;

public class RegisterOut {
    @Expose
    public String RegistrationID;

    @Expose
    public AuthenticatorApi$RegModeEnum Mode;

    @Expose
    public AuthenticatorApi$RegSchemeEnum Scheme;

    /**
     * The key registration data.
     */
    @Expose
    public String Data;
}
