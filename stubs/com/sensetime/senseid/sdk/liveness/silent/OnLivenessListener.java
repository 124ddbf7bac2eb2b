/*
 * Stand-in for the silent liveness SDK: what the app hears from a detection.
 */
package com.sensetime.senseid.sdk.liveness.silent;

import android.graphics.Rect;

import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode;

import java.util.List;

public interface OnLivenessListener {
    void onInitialized();

    void onFaceStatusChanged(int faceStatus, FaceOcclusion faceOcclusion, int brightness);

    void onOnlineCheckBegin();

    void onSuccess(byte[] protobuf, List<byte[]> images, List<Rect> faceRects, String requestId, int httpStatusCode);

    void onFailure(ResultCode resultCode, byte[] protobuf, List<byte[]> images, List<Rect> faceRects, String requestId, int httpStatusCode);
}
