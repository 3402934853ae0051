package com.garletra.android.framework.tm;

import com.garletra.android.framework.types.TmException;

/**
 * One token, driven by AuthenticatorApi JSON requests.
 */
public interface ITokenApi {
    String process(String request) throws TmException;

    String tuid() throws TmException;
}
