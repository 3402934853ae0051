package com.garletra.android.framework.agent.api;

/**
 * Input of Op "NotifyResult": the registrationID of a deferred registration to commit.
 */
public class NotifyResultIn {
    public String regId;
}
