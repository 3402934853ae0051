/*
 * UI description for Gson with icon, title, text, help link and button icon, a button list that
 * starts empty rather than null, and an optional authentication factor.
 */
package com.garletra.android.framework.api;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class GetUIOut {
    
    @Expose
    public String Icon;

    @Expose
    public String Title;

    @Expose
    public String Text;

    @Expose
    public String HelpURL;
    
    @Expose
    public String BtnIcon;

    @Expose
    public List<GetUIOut$Button> Button = new ArrayList<GetUIOut$Button>();
    
    @Expose
    public GetUIOut$AuthFactor AuthFactor;
}
