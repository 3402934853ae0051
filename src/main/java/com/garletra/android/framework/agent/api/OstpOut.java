/*
 * Output of an OSTP call; with deferredCommit, registrationID is what NotifyResultIn.regId later
 * commits.
 */
package com.garletra.android.framework.agent.api;

import java.util.List;

/**
 * Output of Op "OSTP".
 */
public class OstpOut {
    public String response;

    public String responseParams;

    public String registrationID;

    public List<String> syncedRegTokens;

    public List<String> registeredUsers;
}
