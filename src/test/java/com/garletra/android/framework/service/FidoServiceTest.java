/*
 * Binds FidoService in-process and sends it one MFAC command, a JSON string placed in a parameter
 * list that the service answers by appending its reply.
 */
package com.garletra.android.framework.service;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.garletra.android.framework.agent.api.ResultType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.garletra.android.HostRunner;

@RunWith(HostRunner.class)
public class FidoServiceTest {

    static IFidoService bind() {
        return IFidoService$Stub.asInterface(
                Robolectric.buildService(FidoService.class).create().get().onBind(new Intent()));
    }

    @Test
    public void mfacAnswersTheVersionRangeOfTheRegisteredProcessors() throws Exception {
        List<String> parameters = new ArrayList<String>();
        parameters.add("{\"V\":\"0.1\",\"Op\":\"MFAC\"}");

        // The reply is read from parameters[1]; its Out range of 0.11 to 0.13 matches the V values
        // of the Reg, Auth and Dereg requests used in OstpServiceTest.
        int code = bind().processXmlCommand(parameters);

        assertEquals(ResultType.SUCCESS.ordinal(), code);
        JSONObject out = new JSONObject(parameters.get(1)).getJSONObject("Out");
        assertEquals("0.11", out.getString("VersionLowRange"));
        assertEquals("0.13", out.getString("VersionHighRange"));
    }
}
