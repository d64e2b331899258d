/*
 * Edits the raw reply object and then parses it with a plain Gson, so data is parsed only when
 * code is 1 or missing.
 */
package com.galretra.sixcompetition.utils;

import com.galretra.sixcompetition.bean.BaseBean;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;

/**
 * Gson deserializer for BaseBean. A failed response (code other than 1) often carries data in
 * another shape ("" or []), so its data is dropped before parsing.
 */
public class CustomResponseConverter implements JsonDeserializer<BaseBean<?>> {
    // 不含本转换器的Gson，避免递归
    private static final Gson GSON = new Gson();

    @Override
    public BaseBean<?> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        JsonObject object = json.getAsJsonObject();
        // A reply without a code key keeps its data; {"code":0,"msg":"x","data":""} becomes
        // {"code":0,"msg":"x"}, so getData returns null.
        if (object.has("code") && object.get("code").getAsInt() != 1) {
            object.remove("data");
        }
        // typeOfT carries the full generic type, e.g. BaseBean<ArrayList<SearchResultBean>>;
        // everything inside is parsed by the plain Gson, so adapters registered on the outer Gson
        // do not apply.
        return GSON.fromJson(object, typeOfT);
    }
}
