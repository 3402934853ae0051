/*
 * One entry of AuthenticateOut.Users, naming the user and account plus the suite and scheme its
 * assertion used.
 */
package com.garletra.android.framework.api;

import com.google.gson.annotations.Expose;

public class AuthUser {
    @Expose
    public String UserID;

    @Expose
    public String AccountName;

    @Expose
    public AuthenticatorApi$AuthSuiteEnum Suite;

    @Expose
    public AuthenticatorApi$AuthSchemeEnum Scheme;

    /**
     * The signed assertion.
     */
    @Expose
    public String Data;
}
