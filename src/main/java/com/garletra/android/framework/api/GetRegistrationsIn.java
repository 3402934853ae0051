/*
 * Input of GetRegistrations: the origin and user to look up.
 */
package com.garletra.android.framework.api;

import com.google.gson.annotations.Expose;

public class GetRegistrationsIn {
    @Expose
    public String Origin;

    @Expose
    public String UserID;
}
