package com.garletra.android.framework.tm;

import com.garletra.android.framework.types.TmException;

import java.util.List;

/**
 * Implementations may refuse any call with TmException; TMApi does so when the calling client is
 * not authorized.
 */
public interface ITMApi {

    public ITokenApi token(String tuid) throws TmException;

    public List<ITokenApi> tokens() throws TmException;

    /**
     * Executes a DSM command and returns response.
     * @param input Input data in JSON string format.
     * @return Output data in JSON string format.
     */
    public String process(String input) throws TmException;
}
