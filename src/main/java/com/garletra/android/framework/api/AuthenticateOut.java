/*
 * Output of Authenticate; Users starts empty rather than null, one AuthUser per user.
 */
package com.garletra.android.framework.api;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class AuthenticateOut {
    @Expose
    public List<AuthUser> Users = new ArrayList<AuthUser>();
}
