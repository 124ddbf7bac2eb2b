/*
 * Stand-in for the silent liveness SDK: reads values of a JSON answer.
 */
package com.sensetime.senseid.sdk.liveness.silent.common.util;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonparseUtil {
    private JsonparseUtil() {
    }

    public static String optString(String json, String key) {
        try {
            return new JSONObject(json).optString(key, null);
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    public static double optDouble(String json, String key) {
        try {
            return new JSONObject(json).optDouble(key);
        } catch (JSONException | NullPointerException e) {
            return Double.NaN;
        }
    }
}
