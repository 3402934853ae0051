package com.garletra.android.framework.api;

import com.google.gson.annotations.Expose;

public class DsmGetLogsOut {
    /**
     * Base64 of the module's log file.
     */
    @Expose
    public String Logs;
}
