/*
 * Stand-in for the silent liveness SDK: one finished detection, with the images and face boxes that the engine kept.
 */
package com.sensetime.senseid.sdk.liveness.silent;

import android.content.Context;
import android.graphics.Rect;

import com.sensetime.senseid.sdk.liveness.silent.common.type.AbstractContentType;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

final class DetectResult extends AbstractContentType {
    final boolean passed;
    final byte[] protobuf;
    final List<byte[]> images;
    final List<Rect> faceRects;

    DetectResult(boolean passed, byte[] protobuf, List<byte[]> images, List<Rect> faceRects) {
        this.passed = passed;
        this.protobuf = protobuf;
        this.images = images;
        this.faceRects = faceRects;
    }

    JSONObject generateContentJson(Context context, long costTime, int status, String sdkVersion) {
        JSONObject json = new JSONObject();
        try {
            json.put("package", context == null ? "" : context.getPackageName());
            json.put("cost_time", costTime);
            json.put("status", status);
            json.put("sdk_version", sdkVersion);
            json.put("image_count", images.size());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    JSONObject generateAntihackJson(String livenessId, boolean returnImage) {
        JSONObject json = new JSONObject();
        try {
            json.put("liveness_id", livenessId);
            json.put("return_image", returnImage);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
