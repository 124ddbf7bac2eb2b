package com.privovia.workersign.utils;

import org.json.JSONObject;

public class JsonUtils {

    /**
     * The key's value as text, or defaultValue when the key is missing or null.
     */
    public static String getJsonValue(JSONObject json, String key, String defaultValue) {
        if (json == null || json.isNull(key)) {
            return defaultValue;
        }
        return json.optString(key, defaultValue);
    }

    /**
     * The key's value as an int, or defaultValue when the key is missing, null or not a number.
     */
    public static int getIntegerValue(JSONObject json, String key, int defaultValue) {
        if (json == null || json.isNull(key)) {
            return defaultValue;
        }
        return json.optInt(key, defaultValue);
    }
}
