package com.garletra.android.framework.types;

import static org.junit.Assert.assertEquals;

import com.garletra.android.framework.api.AuthenticatorApi;
import com.garletra.android.framework.api.GetStateIn;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;

public class JsonObjectAdapterTest {

    /**
     * A token call nests its input as a JsonObject inside the envelope; with the expose-only Gson
     * of TokenManager$Token it must come back as the same tree.
     */
    @Test
    public void nestedJsonObjectSurvivesTheRoundTrip() {
        Gson gson = JsonObjectAdapter.GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        GetStateIn in = new GetStateIn();
        in.Origin = "https://rp.example";
        AuthenticatorApi request = new AuthenticatorApi();
        request.Op = "GetState";
        request.In = (JsonObject) gson.toJsonTree(in);

        AuthenticatorApi back = gson.fromJson(gson.toJson(request), AuthenticatorApi.class);

        assertEquals("GetState", back.Op);
        assertEquals(request.In, back.In);
        assertEquals("https://rp.example", gson.fromJson(back.In, GetStateIn.class).Origin);
    }
}
