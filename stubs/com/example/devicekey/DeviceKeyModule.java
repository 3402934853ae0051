/*
 * The token module of the DeviceKeyService stand-in: it offers one silent token, DeviceKeyToken.
 */
package com.example.devicekey;

import com.garletra.android.framework.api.DsmGetInfoOut;
import com.garletra.android.framework.api.DsmGetLogsOut;
import com.garletra.android.framework.tm.IToken;
import com.garletra.android.framework.tm.ITokenModule;
import com.garletra.android.framework.types.TmError$Error;
import com.garletra.android.framework.types.TmException;

import java.util.Collections;
import java.util.List;

public class DeviceKeyModule implements ITokenModule {
    private final DeviceKeyToken token = new DeviceKeyToken();

    @Override
    public IToken token(String tuid) throws TmException {
        if (!DeviceKeyToken.TUID.equals(tuid)) {
            throw new TmException(TmError$Error.BAD_TOKEN, tuid);
        }
        return token;
    }

    @Override
    public List<IToken> tokens() {
        return Collections.<IToken>singletonList(token);
    }

    @Override
    public DsmGetInfoOut getInfo() {
        DsmGetInfoOut info = new DsmGetInfoOut();
        info.Description = "Device key module";
        return info;
    }

    @Override
    public DsmGetLogsOut getLogs() {
        return new DsmGetLogsOut();
    }
}
