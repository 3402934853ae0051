/*
 * Gson serializer that writes a JsonObject field unchanged, since the value is already a JSON tree
 * and needs no conversion.
 */
package com.garletra.android.framework.types;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

final class JsonObjectSerializer implements JsonSerializer<JsonObject> {
    
    @Override
    public final JsonElement serialize(JsonObject token, Type typeOfToken, JsonSerializationContext context) {
        return token;
    }
}
