/*
 * Gson deserializer that hands back the parsed element itself as a JsonObject, so fields typed
 * JsonObject keep the raw JSON tree.
 */
package com.garletra.android.framework.types;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

final class JsonObjectDeserializer implements JsonDeserializer<JsonObject> {

    @Override
    public final JsonObject deserialize(JsonElement json, Type typeOfT,
            JsonDeserializationContext contex) {
        // A plain cast, so an element that is not an object, such as an array or primitive, raises
        // ClassCastException.
        return (JsonObject) json;
    }
}
