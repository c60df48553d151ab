/*
 * A Gson deserializer that turns a JSON number into a java.util.Date. A non-primitive element
 * throws from getAsJsonPrimitive, and non-numeric text throws NumberFormatException.
 */
package com.velvara.kingdo.yw.common;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Date;

public class UtilDateDeserializer implements JsonDeserializer<Date> {

    @Override
    public Date deserialize(JsonElement json, Type typeOfT,
            JsonDeserializationContext context) throws JsonParseException {
        // Dates travel as epoch milliseconds, the form UtilDateSerializer writes.
        return new Date(json.getAsJsonPrimitive().getAsLong());
    }

}
