/*
 * Runs a silent liveness check through SilentLivenessApi: the SDK is initialised with this
 * activity as listener in onCreate, started on each resume, fed each preview frame at the fixed
 * preview size, and released in onDestroy. On success the first returned image is written to a
 * timestamped JPEG in the external cache directory and its path goes to sign-in. An SDK failure
 * shows a toast with the result code, and both a failure and a failed write restart detection.
 */
package com.privovia.workersign.activity.silent;

import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;

import com.privovia.workersign.R;
import com.privovia.workersign.activity.silent.util.ToastUtil;
import com.privovia.workersign.facetrackutils.Constants;
import com.sensetime.senseid.sdk.liveness.silent.FaceOcclusion;
import com.sensetime.senseid.sdk.liveness.silent.OnLivenessListener;
import com.sensetime.senseid.sdk.liveness.silent.SilentLivenessApi;
import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Sign-in after a silent liveness check.
 */
public class SilentLivenessActivity extends LivenessCameraActivity implements OnLivenessListener {

    @Override
    protected int livenessType() {
        return 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key and secret come from string resources; results arrive in onSuccess and onFailure
        // below.
        SilentLivenessApi.init(this, getString(R.string.silent_liveness_api_key),
                getString(R.string.silent_liveness_api_secret), this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // super.onResume has already opened the camera, so frames can flow once detection starts.
        SilentLivenessApi.start();
    }

    @Override
    protected void onDestroy() {
        SilentLivenessApi.release();
        super.onDestroy();
    }

    @Override
    protected void onFrame(byte[] nv21, Camera camera) {
        SilentLivenessApi.inputData(nv21, Constants.PREVIEW_WIDTH, Constants.PREVIEW_HEIGHT);
    }

    public void changeCamera() {
        switchCamera();
    }

    /**
     * Starts detection again.
     */
    public void reBegin(View view) {
        // The view is not used; internal callers pass null.
        SilentLivenessApi.start();
    }

    @Override
    public void onSuccess(byte[] protobuf, List<byte[]> images, List<Rect> faceRects, String requestId, int httpStatusCode) {
        // The millisecond timestamp keeps each pass in its own file.
        File photo = new File(getExternalCacheDir(), "silent_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Only the first image is saved; get(0) needs the list to hold at least one image.
            out.write(images.get(0));
        } catch (IOException e) {
            e.printStackTrace();
            // A failed write restarts detection instead of signing in with no photo.
            reBegin(null);
            return;
        }
        attendImpl.onDetectOver(photo.getAbsolutePath());
    }

    @Override
    public void onFailure(ResultCode resultCode, byte[] protobuf, List<byte[]> images, List<Rect> faceRects, String requestId, int httpStatusCode) {
        ToastUtil.show(this, "活体检测未通过：" + resultCode);
        reBegin(null);
    }

    @Override
    public void onInitialized() {
    }

    @Override
    public void onFaceStatusChanged(int faceStatus, FaceOcclusion faceOcclusion, int brightness) {
    }

    @Override
    public void onOnlineCheckBegin() {
    }
}
