/*
 * Data holder for six strings describing the OSTP info vendor and version, the device maker and
 * model, and the operating system vendor and version, each with a getter and setter. The @Expose
 * marks let a Gson instance built to honour that annotation include these fields when converting
 * to and from JSON.
 */
package com.garletra.android.framework.types;

import com.google.gson.annotations.Expose;

public class MachineInfo {
    
    @Expose private String ostpInfoVendor;
    
    @Expose private String ostpInfoVersion;
    
    @Expose private String oemVendor;
    
    @Expose private String oemModel;
    
    @Expose private String osVendor;
    
    @Expose private String osVersion;
    
    public String getOSTPInfoVendor() {
        return ostpInfoVendor;
    }
    
    public void setOSTPInfoVendor(String ostpInfoVendor) {
        this.ostpInfoVendor = ostpInfoVendor;
    }
    
    public String getOSTPInfoVersion() {
        return ostpInfoVersion;
    }
    
    public void setOSTPInfoVersion(String ostpInfoVersion) {
        this.ostpInfoVersion = ostpInfoVersion;
    }
    
    public String getOEMVendor() {
        return oemVendor;
    }
    
    public void setOEMVendor(String oemVendor) {
        this.oemVendor = oemVendor;
    }
    
    public String getOEMModel() {
        return oemModel;
    }
    
    public void setOEMModel(String oemModel) {
        this.oemModel = oemModel;
    }
    
    public String getOSVendor() {
        return osVendor;
    }
    
    public void setOSVendor(String osVendor) {
        this.osVendor = osVendor;
    }
    
    public String getOSVersion() {
        return osVersion;
    }
    
    public void setOSVersion(String osVersion) {
        this.osVersion = osVersion;
    }
}
