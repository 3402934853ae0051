/*
 * Gson-exposed button description with a numeric Id, an enabled flag, a name, an action and
 * optional confirmation text.
 */
package com.garletra.android.framework.api;

import com.google.gson.annotations.Expose;

public class GetUIOut$Button {

    @Expose
    public Integer Id;

    @Expose
    public boolean Enabled;

    @Expose
    public String Name;

    @Expose
    public String Action;

    @Expose
    public String ConfirmText;		
}
