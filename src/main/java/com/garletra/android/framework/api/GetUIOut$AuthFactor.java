/*
 * Authentication factor in a UI description; getTitle and getText fall back to Id's enum name when
 * Title or Text is null, so Id must then be non-null.
 */
package com.garletra.android.framework.api;

import com.google.gson.annotations.Expose;

public class GetUIOut$AuthFactor {

    @Expose
    public String Title;

    @Expose
    public String Text;

    @Expose
    public AuthenticatorApi$AuthFactorEnum Id;
    
    public String getTitle() {
    	return Title != null ? Title : Id.name();
    }
    
    public String getText() {
    	return Text != null ? Text : Id.name();
    }
}
