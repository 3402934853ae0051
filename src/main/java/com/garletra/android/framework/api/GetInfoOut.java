/*
 * Output of GetInfo, describing one token: its factor, installation, security type and display,
 * its attestation with TAID and kernel class, and the suites, registration modes and schemes it
 * supports. Nested objects and most lists start non-null and empty, so a caller fills them in
 * place.
 */
package com.garletra.android.framework.api;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class GetInfoOut {

    public static class AttestationType {
        @Expose
        public String TAID;

        /**
         * Class of the authenticator kernel that holds this token's keys.
         */
        @Expose
        public String AkClassName;

        @Expose
        public VendorInfo Vendor = new VendorInfo();
    }

    @Expose
    public String Description;

    @Expose
    public AuthenticatorApi$AuthFactorEnum AuthFactor;

    @Expose
    public AuthenticatorApi$InstallEnum Install;

    @Expose
    public AuthenticatorApi$SecTypeEnum SecType;

    @Expose
    public boolean SecDisplay;

    @Expose
    public AttestationType Attestation = new AttestationType();

    @Expose
    public List<AuthenticatorApi$AuthSuiteEnum> AuthSuites = new ArrayList<AuthenticatorApi$AuthSuiteEnum>();

    @Expose
    public List<AuthenticatorApi$RegModeEnum> RegModes = new ArrayList<AuthenticatorApi$RegModeEnum>();

    @Expose
    public List<AuthenticatorApi$AuthSchemeEnum> AuthSchemes = new ArrayList<AuthenticatorApi$AuthSchemeEnum>();

    @Expose
    public List<AuthenticatorApi$RegSchemeEnum> RegSchemes = new ArrayList<AuthenticatorApi$RegSchemeEnum>();

    /**
     * Unlike the other lists, Vendors starts null, so it stays absent from the JSON until set.
     */
    @Expose
    public List<VendorInfo> Vendors;
}
