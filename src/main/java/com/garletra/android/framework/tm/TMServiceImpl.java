/*
 * Implements the binder side of the token manager service on top of an ITMApi. Each method
 * receives arguments unpacked by ITMService$Stub.onTransact, calls the API and reports errors as
 * an int status instead of an exception. Status 0 means success; a caught TmException returns its
 * error code instead. JSON requests travel in the bundle under IN_PARAM, and the response goes
 * back into the same bundle under OUT_PARAM, which the stub then writes into the reply.
 */
package com.garletra.android.framework.tm;

import android.os.Bundle;

import com.garletra.android.framework.types.TmException;
import com.garletra.android.utils.Logger;

import java.util.List;

public class TMServiceImpl extends ITMService$Stub {

    private static final String TAG = TMServiceImpl.class.getSimpleName();

    public static final String IN_PARAM = "IN_PARAM";
    public static final String OUT_PARAM = "OUT_PARAM";


    private ITMApi api;

    public TMServiceImpl(ITMApi api) {
        this.api = api;
    }

    @Override
    public int tokens(List<String> tuidList) {
        Logger.i(TAG, "tokens");

        if (tuidList == null) {
            throw new IllegalArgumentException("Unexpected null list.");
        }

        int ok = 0;
        try {
            for (ITokenApi token: api.tokens()) {
                // api.tokens throws before the loop starts, so on a TmException the list stays
                // empty and only the code reports the failure.
                tuidList.add(token.tuid());
            }
        } catch (TmException ex) {
            ok = ex.error().code();
            Logger.e(TAG, "DsmServiceImpl.tokens exception: " + ex.getMessage());
        }
        return ok;
    }

    @Override
    public int processTM(Bundle bundle) {
        int ok = 0;
        try {
            String in = bundle.getString(IN_PARAM);
            Logger.d("ASM_JSON_MSG", in);

            String out = api.process(in);
            bundle.putString(OUT_PARAM, out);
            Logger.d("ASM_JSON_MSG", out);
        } catch (TmException ex) {
            ok = ex.error().code();
            Logger.e(TAG, "DsmServiceImpl.processTM exception: " + ex.getMessage());
        }
        return ok;
    }

    @Override
    public int processToken(String tuid, Bundle bundle) {

        int ok = 0;
        try {
            String in = bundle.getString(IN_PARAM);
            Logger.d("AUTHENTICATOR_JSON_MSG", in);

            String out = api.token(tuid).process(in);
            bundle.putString(OUT_PARAM, out);
            Logger.d("AUTHENTICATOR_JSON_MSG", out);
        } catch (TmException ex) {
            ok = ex.error().code();
            // Unlike processTM, a failure also puts the exception details into OUT_PARAM, so the
            // caller gets error text along with the code.
            bundle.putString(OUT_PARAM, ex.getDetails());
            Logger.e(TAG, "DsmServiceImpl.processToken exception: " + ex.getMessage());
        }
        return ok;
    }
}
