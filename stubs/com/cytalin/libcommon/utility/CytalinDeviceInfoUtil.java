/*
 * Stand-in for the action liveness SDK: the device's description for the package.
 */
package com.cytalin.libcommon.utility;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

public class CytalinDeviceInfoUtil {

    public static JSONObject getDeviceInfo() throws JSONException {
        return new JSONObject().put("model", Build.MODEL).put("sdk", Build.VERSION.SDK_INT);
    }
}
