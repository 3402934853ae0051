package com.garletra.android.framework.api;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class RegisterIn {
    @Expose
    public String Origin;

    @Expose
    public String AccountName;

    @Expose
    public String UserID;

    /**
     * When set, the registration is kept back until SetState(RegCommitted) names its
     * RegistrationID.
     */
    @Expose
    public boolean DeferredCommit;

    @Expose
    public JsonObject CustomUI;

    @Expose
    public List<RegisterIn$PrefSuiteType> PreferedSuites = new ArrayList<RegisterIn$PrefSuiteType>();
}
