package com.privovia.workersign.utils.gsonutils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class MyGsonHelper {

    /**
     * The JSON parsed as type, or null when it is not JSON of that shape.
     */
    public static <T> T fromJson(String json, Type type) {
        try {
            return new Gson().fromJson(json, type);
        } catch (JsonParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
