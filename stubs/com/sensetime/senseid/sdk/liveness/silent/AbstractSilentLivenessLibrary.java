/*
 * Stand-in for the silent liveness SDK: the detection engine, a plain stand-in. It looks for a face in each preview
 * frame by the face convention of com.privovia.workersign.stubs.Faces; after three frames in a
 * row that show one, the detection passes with the last frame as a JPEG, and the subclass's
 * processDetectResult takes over.
 */
package com.sensetime.senseid.sdk.liveness.silent;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.privovia.workersign.stubs.Faces;
import com.sensetime.senseid.sdk.liveness.silent.common.network.HttpResult;
import com.sensetime.senseid.sdk.liveness.silent.common.type.AbstractContentType;
import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode;

import java.io.ByteArrayOutputStream;
import java.util.Collections;

abstract class AbstractSilentLivenessLibrary {
    static final int STATUS_NO_FACE = 0;
    static final int STATUS_FACE = 1;
    private static final int FRAMES_TO_PASS = 3;

    protected String mApiKey;
    protected String mApiSecret;
    protected long mDetectTimeout;
    private Context mContext;
    private boolean mDetecting;
    private long mStartTime;
    private int mFaceFrames;

    /**
     * Only the context is used here. The cache dir, model path, licence file name and the other
     * arguments are ignored, so no model or licence is loaded or checked, as the SDK does with
     * them.
     */
    protected ResultCode init(Context context, String cacheDir, String modelPath, String channelNo,
                              String customId, String lang, String licenseFileName) {
        if (context == null) {
            return ResultCode.STID_E_INVALID_ARGUMENTS;
        }
        mContext = context.getApplicationContext();
        return ResultCode.OK;
    }

    final void start() {
        mFaceFrames = 0;
        mStartTime = System.currentTimeMillis();
        mDetecting = true;
    }

    boolean stopDetection() {
        mDetecting = false;
        return true;
    }

    final void release() {
        stopDetection();
        releaseReferences();
    }

    final void inputData(byte[] nv21, int width, int height) {
        if (!mDetecting) {
            return;
        }
        Rect face = Faces.findFace(nv21, width, height);
        long luma = 0;
        for (int i = 0; i < width * height; i++) {
            luma += nv21[i] & 0xff;
        }
        onStatusUpdate(face == null ? STATUS_NO_FACE : STATUS_FACE, new FaceOcclusion(), (int) (luma / (width * height)));
        mFaceFrames = face == null ? 0 : mFaceFrames + 1;
        if (mFaceFrames < FRAMES_TO_PASS) {
            return;
        }
        mDetecting = false;
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        new YuvImage(nv21, ImageFormat.NV21, width, height, null).compressToJpeg(new Rect(0, 0, width, height), 90, jpeg);
        processDetectResult(new DetectResult(true, new byte[0], Collections.singletonList(jpeg.toByteArray()),
                Collections.singletonList(face)), System.currentTimeMillis() - mStartTime);
    }

    protected Object getHttpUtils() {
        return new LivenessCloud();
    }

    protected String getNetworkType() {
        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info == null ? "NONE" : info.getTypeName();
    }

    protected boolean setFaceDistanceRate(float min, float max) {
        return 0 < min && min < max && max <= 1;
    }

    protected abstract void cancel();

    protected abstract void onNetworkFinished(HttpResult httpResult, AbstractContentType contentType);

    protected abstract void notifyError(ResultCode resultCode);

    protected abstract void notifyNetworkBegin();

    protected abstract void onStatusUpdate(int detectStatus, FaceOcclusion faceOcclusion, int brightness);

    protected abstract void releaseReferences();

    protected abstract void processDetectResult(DetectResult detectResult, long costTime);

    protected abstract void setDetectTimeout(int timeoutSeconds);
}
