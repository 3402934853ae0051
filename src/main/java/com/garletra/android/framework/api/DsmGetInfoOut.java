/*
 * Info reply body for Gson; unset Capabilities serializes as an empty list, while unset Transports
 * stays null and Gson omits null fields by default.
 */
package com.garletra.android.framework.api;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class DsmGetInfoOut {

	@Expose
	public String Version;
	
    @Expose
    public String Description;

    @Expose
    public List<String> Transports = null;

    @Expose
	public List<DsmApi$TMCapabilityEnum> Capabilities = new ArrayList<DsmApi$TMCapabilityEnum>();

    @Expose
    public VendorInfo Vendor;	
}
