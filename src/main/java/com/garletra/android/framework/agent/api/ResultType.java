package com.garletra.android.framework.agent.api;

/**
 * Result of an AgentAPI call. The ordinal is the code FidoService returns to the binder client,
 * so the order follows the OSTP error codes and must not change.
 */
public enum ResultType {
    SUCCESS,
    FAILURE,
    CANCELED,
    NO_MATCH,
    INCORRECT_ORIGIN,
    APP_NOT_FOUND,
    UPDATE,
    TSI_ERROR
}
