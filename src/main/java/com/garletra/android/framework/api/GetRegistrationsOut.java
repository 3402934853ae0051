/*
 * Output of GetRegistrations: one RegistrationType per origin, in a list starting empty.
 */
package com.garletra.android.framework.api;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class GetRegistrationsOut {
    @Expose
    public List<GetRegistrationsOut$RegistrationType> Registrations = new ArrayList<GetRegistrationsOut$RegistrationType>();
}
