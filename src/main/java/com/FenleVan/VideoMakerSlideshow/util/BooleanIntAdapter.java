/*
 * Gson adapter that writes booleans as the numbers 1 and 0 and reads such numbers back, so integer
 * JSON fields map to boolean properties. Both interface methods delegate to the typed helpers,
 * which ignore the type and context arguments.
 */
package com.FenleVan.VideoMakerSlideshow.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class BooleanIntAdapter
        implements JsonDeserializer, JsonSerializer {

    @Override
    public Object deserialize(JsonElement jsonElement, Type type,
                              JsonDeserializationContext context) throws JsonParseException {
        return fromJsonElement(jsonElement, type, context);
    }

    @Override
    public JsonElement serialize(Object object, Type type,
                                 JsonSerializationContext context) {
        // The cast expects a Boolean; any other object type throws ClassCastException before
        // conversion.
        return toJsonElement((Boolean) object, type, context);
    }

    public JsonElement toJsonElement(Boolean value, Type type,
                                     JsonSerializationContext context) {
        return new JsonPrimitive(value ? 1 : 0);
    }

    public Boolean fromJsonElement(JsonElement jsonElement, Type type,
                                   JsonDeserializationContext context) throws JsonParseException {
        // Only exactly 1 reads as true; 0, 2 or -1 all give false.
        return jsonElement.getAsInt() == 1;
    }
}
