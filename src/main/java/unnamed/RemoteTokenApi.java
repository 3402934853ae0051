package unnamed;

import android.os.Bundle;
import android.os.RemoteException;

import com.garletra.android.framework.tm.ITMService;
import com.garletra.android.framework.tm.ITokenApi;
import com.garletra.android.framework.tm.RemoteTmAgent;
import com.garletra.android.framework.tm.TMServiceImpl;
import com.garletra.android.framework.types.TmError$Error;
import com.garletra.android.framework.types.TmException;

/**
 * One token of a bound token module, reached through ITMService.processToken. A failing call
 * comes back as its TmError$Error code with the details in OUT_PARAM.
 */
public class RemoteTokenApi implements ITokenApi {
    private final RemoteTmAgent agent;
    private final String tuid;

    public RemoteTokenApi(RemoteTmAgent agent, String tuid) {
        this.agent = agent;
        this.tuid = tuid;
    }

    @Override
    public String process(String request) throws TmException {
        return transact(agent, tuid, request);
    }

    @Override
    public String tuid() {
        return tuid;
    }

    /**
     * One call to the module's service: processToken for a token, processTM for the module itself
     * (tuid null). A failing call throws its error with the details the service sent back.
     */
    static String transact(RemoteTmAgent agent, String tuid, String request) throws TmException {
        Bundle bundle = new Bundle();
        bundle.putString(TMServiceImpl.IN_PARAM, request);
        int result;
        try {
            ITMService service = RemoteTmAgent.requireService(agent);
            result = tuid == null ? service.processTM(bundle) : service.processToken(tuid, bundle);
        } catch (RemoteException e) {
            throw new TmException(TmError$Error.SERVICE_UNAVAILABLE, "Service disconnected");
        }
        if (result != TmError$Error.SUCCESS.code()) {
            throw new TmException(toError(result)).setDetails(bundle.getString(TMServiceImpl.OUT_PARAM));
        }
        return bundle.getString(TMServiceImpl.OUT_PARAM);
    }

    /**
     * The error with the given code; an unknown code is a FAILURE.
     */
    private static TmError$Error toError(int code) {
        for (TmError$Error error : TmError$Error.values()) {
            if (error.code() == code) {
                return error;
            }
        }
        return TmError$Error.FAILURE;
    }
}
