/*
 * Vendor name and website, used by GetInfoOut's attestation and Vendors list.
 */
package com.garletra.android.framework.api;

import com.google.gson.annotations.Expose;

public class VendorInfo {
    @Expose
    public String Name;

    @Expose
    public String Website;
}
