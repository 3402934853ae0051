/*
 * Supplies a module's tokens, by tuid or all together, plus module-wide info and logs, which TMApi
 * serves.
 */
package com.garletra.android.framework.tm;

import com.garletra.android.framework.api.DsmGetInfoOut;
import com.garletra.android.framework.api.DsmGetLogsOut;
import com.garletra.android.framework.types.TmException;

import java.util.List;

public interface ITokenModule {

    public IToken token(String tuid) throws TmException;

    public List<IToken> tokens();

    public DsmGetInfoOut getInfo();

    public DsmGetLogsOut getLogs();
}
