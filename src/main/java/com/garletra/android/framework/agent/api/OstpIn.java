package com.garletra.android.framework.agent.api;

/**
 * Input of Op "OSTP".
 */
public class OstpIn {
    /**
     * The OSTP request XML; empty to only validate the origin and list its registered users.
     */
    public String request;

    /**
     * Check the request against the policy without running an authenticator.
     */
    public boolean checkPolicyOnly;

    /**
     * JSON string with "changeButtonText" and "CustomUI".
     */
    public String requestParams;

    /**
     * Keep a registration back until NotifyResult commits it.
     */
    public boolean deferredCommit;
}
