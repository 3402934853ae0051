package com.garletra.android.framework.types;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

/**
 * Gson set-up shared by every JSON call: JsonObject fields are written and read as the raw tree.
 */
public final class JsonObjectAdapter {

    private JsonObjectAdapter() {
    }

    public static GsonBuilder GsonBuilder() {
        return new GsonBuilder()
                .registerTypeAdapter(JsonObject.class, new JsonObjectSerializer())
                .registerTypeAdapter(JsonObject.class, new JsonObjectDeserializer());
    }
}
