/*
 * Stand-in for the action liveness SDK: one frame's result, parsed from the session engine's JSON.
 */
package com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype;

import android.graphics.PointF;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class b {
    /** the engine's return value */
    public int a;
    /** session status: 1 running, 2 passed, 3 failed, 4 timed out */
    public int b;
    /** the current action changed on this frame */
    public boolean c;
    /** index of the current action */
    public int d;
    /** the session's action codes */
    public ArrayList<Integer> e = new ArrayList<>();
    /** each action's progress, 0 to 100 */
    public ArrayList<Integer> f = new ArrayList<>();
    /** detail code of this frame: 0 face seen, 1 no face */
    public int g;
    public ArrayList<Integer> h = new ArrayList<>();
    public PointF i;
    public PointF j;
    public PointF k;
    public PointF l;

    /**
     * False when the JSON can't be read.
     */
    public boolean a(String json) {
        try {
            JSONObject result = new JSONObject(json);
            a = result.getInt("ret");
            b = result.getInt("status");
            c = result.getBoolean("changed");
            d = result.getInt("index");
            e = ints(result.getJSONArray("actions"));
            f = ints(result.getJSONArray("progress"));
            g = result.getInt("detail");
            h = ints(result.getJSONArray("details"));
            i = point(result.optJSONArray("leftEye"));
            j = point(result.optJSONArray("rightEye"));
            k = point(result.optJSONArray("mouthCenter"));
            l = point(result.optJSONArray("chin"));
            return true;
        } catch (JSONException | NullPointerException ex) {
            return false;
        }
    }

    private static ArrayList<Integer> ints(JSONArray array) throws JSONException {
        ArrayList<Integer> list = new ArrayList<>();
        for (int n = 0; n < array.length(); n++) {
            list.add(array.getInt(n));
        }
        return list;
    }

    private static PointF point(JSONArray xy) throws JSONException {
        return xy == null ? null : new PointF((float) xy.getDouble(0), (float) xy.getDouble(1));
    }
}
