/*
 * Output of GetState, answering the Key asked in GetStateIn.
 */
package com.garletra.android.framework.api;

import com.google.gson.annotations.Expose;

/**
 * "yes" or "no".
 */
public class GetStateOut {
    @Expose
    public String Value;
}
