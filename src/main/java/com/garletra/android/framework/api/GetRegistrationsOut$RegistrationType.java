/*
 * One element of GetRegistrationsOut.Registrations; Users starts empty so names can be added
 * directly.
 */
package com.garletra.android.framework.api;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * The users registered for one origin.
 */
public class GetRegistrationsOut$RegistrationType {
    @Expose
    public String Origin;

    @Expose
    public List<String> Users = new ArrayList<String>();
}
