/*
 * Runs an action liveness check by handing each camera preview frame to LivenessDetector and, on
 * success, saving the latest frame as a photo for the sign-in logic held by the base class. The
 * detector is built and started at the preview size in onCreate, fed in onFrame, restarted after
 * each failure and released in onDestroy. lastFrame and lastCamera carry the most recent frame
 * from onFrame to the success callback.
 */
package com.privovia.workersign.activity.silent;

import android.hardware.Camera;
import android.os.Bundle;

import com.cytalin.face.livenessdetectorsdk.livenessdetector.LivenessDetector;
import com.cytalin.face.livenessdetectorsdk.livenessdetector.LivenessStatusListenerIf;
import com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype.CytalinFaceInfo;
import com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype.LivenessDetectionFrames;
import com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype.LivenessDetectorConfig;
import com.privovia.workersign.activity.silent.util.ToastUtil;
import com.privovia.workersign.facetrackutils.Constants;
import com.privovia.workersign.utils.ImageUtils;

import java.util.ArrayList;

/**
 * Sign-in after an action liveness check.
 */
public class LivenessActivity extends LivenessCameraActivity implements LivenessStatusListenerIf {
    private LivenessDetector livenessDetector;
    private byte[] lastFrame;
    private Camera lastCamera;

    @Override
    protected int livenessType() {
        return 2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        livenessDetector = new LivenessDetector(new LivenessDetectorConfig(), this);
        // The size given here must match the frames the base class delivers to onFrame.
        livenessDetector.start(Constants.PREVIEW_WIDTH, Constants.PREVIEW_HEIGHT);
    }

    @Override
    protected void onDestroy() {
        livenessDetector.release();
        super.onDestroy();
    }

    @Override
    protected void onFrame(byte[] nv21, Camera camera) {
        // The buffer is copied because the base class hands it back to the camera right after
        // onFrame returns, and the camera would then overwrite it.
        lastFrame = nv21.clone();
        lastCamera = camera;
        livenessDetector.addFrame(nv21);
    }

    /**
     * Starts detection again.
     */
    public void reScan() {
        livenessDetector.restart();
    }

    @Override
    public void onLivenessSuccess(LivenessDetectionFrames frames, CytalinFaceInfo faceInfo) {
        // The kept frame becomes a JPEG turned by -90 degrees, and its path goes on to sign-in;
        // that path is null if the file could not be written.
        attendImpl.onDetectOver(ImageUtils.saveImageYUImage2(lastFrame, lastCamera, -90));
    }

    @Override
    public void onLivenessFail(int status, LivenessDetectionFrames frames) {
        ToastUtil.show(this, "活体检测未通过，请重试");
        // Each failure starts detection over, so the worker can try again without leaving the
        // screen.
        reScan();
    }

    @Override
    public void onFrameDetected(int actionCode, int progress, int status, int detail, CytalinFaceInfo faceInfo, ArrayList detailCodes) {
    }

    @Override
    public void onActionChanged(int oldActionCode, int oldProgress, int newActionCode, int newActionIndex, CytalinFaceInfo faceInfo) {
    }
}
