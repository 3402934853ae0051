/*
 * Serves ITMApi for a token module behind a RemoteTmAgent. token and tokens read the agent's token
 * map, and process sends the input to the module itself through RemoteTokenApi.transact with no
 * token ID.
 */
package unnamed;

import com.garletra.android.framework.tm.ITMApi;
import com.garletra.android.framework.tm.ITokenApi;
import com.garletra.android.framework.tm.RemoteTmAgent;
import com.garletra.android.framework.types.TmError$Error;
import com.garletra.android.framework.types.TmException;

import java.util.ArrayList;
import java.util.List;

/**
 * ITMApi of a bound token module: tokens come from the agent's map, module calls go through
 * ITMService.processTM (RemoteTokenApi.transact).
 */
public class RemoteTmApi implements ITMApi {
    private final RemoteTmAgent agent;

    public RemoteTmApi(RemoteTmAgent agent) {
        this.agent = agent;
    }

    @Override
    public ITokenApi token(String tuid) throws TmException {
        ITokenApi token = RemoteTmAgent.getTokenMap(agent).get(tuid);
        if (token == null) {
            // An unknown ID throws BAD_TOKEN carrying that ID instead of returning null.
            throw new TmException(TmError$Error.BAD_TOKEN, tuid);
        }
        return token;
    }

    @Override
    public List<ITokenApi> tokens() throws TmException {
        // Returns a copy, so callers can change the list without altering the map.
        return new ArrayList<ITokenApi>(RemoteTmAgent.getTokenMap(agent).values());
    }

    @Override
    public String process(String input) throws TmException {
        return RemoteTokenApi.transact(agent, null, input);
    }
}
