/*
 * Declares the operations of a single token, identified by its tuid: info, state, registrations,
 * state changes, registering, authenticating, deregistering, UI and cancelling. TokenApi maps each
 * JSON operation name onto one of these calls. It turns the request's In object into the matching
 * request type and puts the result into Out.
 */
package com.garletra.android.framework.tm;

import com.garletra.android.framework.api.AuthenticateIn;
import com.garletra.android.framework.api.AuthenticateOut;
import com.garletra.android.framework.api.DeregisterIn;
import com.garletra.android.framework.api.GetInfoOut;
import com.garletra.android.framework.api.GetRegistrationsIn;
import com.garletra.android.framework.api.GetRegistrationsOut;
import com.garletra.android.framework.api.GetStateIn;
import com.garletra.android.framework.api.GetStateOut;
import com.garletra.android.framework.api.GetUIOut;
import com.garletra.android.framework.api.RegisterIn;
import com.garletra.android.framework.api.RegisterOut;
import com.garletra.android.framework.api.SetStateIn;
import com.garletra.android.framework.types.TmException;

public interface IToken {

    public String tuid();

    public GetInfoOut getInfo();

    public GetStateOut getState(GetStateIn request) throws TmException;

    public void setState(SetStateIn request) throws TmException;

    public GetRegistrationsOut getRegistrations(GetRegistrationsIn request);

    public AuthenticateOut authenticate(AuthenticateIn request) throws TmException;

    public RegisterOut register(RegisterIn request) throws TmException;

    public void deregister(DeregisterIn request) throws TmException;

    public GetUIOut getUI() throws TmException;

    /**
     * Used for the Cancel operation; it takes no input and returns nothing, so TokenApi sets no
     * Out for it.
     */
    public void cancel();
}
