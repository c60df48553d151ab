/*
 * Gson serializer that writes a Date as a JSON number holding its milliseconds since the epoch, so
 * the epoch itself becomes 0; GsonTool registers it for toJson.
 */
package com.velvara.kingdo.yw.common;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

public class UtilDateSerializer implements JsonSerializer<Date> {

    @Override
    public JsonElement serialize(Date src, Type typeOfSrc,
            JsonSerializationContext context) {
        return new JsonPrimitive(src.getTime());
    }

}
