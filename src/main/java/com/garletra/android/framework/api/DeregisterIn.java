package com.garletra.android.framework.api;

import com.google.gson.annotations.Expose;

/**
 * An empty UserID deregisters every user of the origin.
 */
public class DeregisterIn {
    @Expose
    public String Origin;

    @Expose
    public String UserID;
}
