/*
 * Shared base of the liveness screens, tying the camera and the sign-in logic to the activity
 * lifecycle. onCreate binds the surface and builds attendImpl from the subclass's livenessType;
 * onResume opens the camera, onPause releases it, and finish, onDestroy and onActivityResult are
 * forwarded to attendImpl. Every preview frame passes through onPreviewFrame to the subclass's
 * onFrame, and its buffer is then returned to the camera.
 */
package com.privovia.workersign.activity.silent;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.privovia.workersign.R;
import com.privovia.workersign.facetrackutils.CameraProxy;
import com.privovia.workersign.impl.silentlivenessimpl.SilentLiveWorkerAttendImpl;

import java.io.IOException;

/**
 * A liveness screen: the camera's preview frames go to a liveness SDK, and the photo of a passed
 * detection goes to SilentLiveWorkerAttendImpl, which signs the worker in.
 */
abstract class LivenessCameraActivity extends Activity implements Camera.PreviewCallback {
    /**
     * Created in onCreate; subclasses hand it the photo path once liveness passes.
     */
    protected SilentLiveWorkerAttendImpl attendImpl;
    private CameraProxy cameraProxy;
    /**
     * The front camera is used first; switchCamera toggles this value.
     */
    private int cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    private SurfaceHolder surfaceHolder;

    /**
     * 1 for the silent liveness screen, 2 for the action liveness screen.
     */
    protected abstract int livenessType();

    /**
     * One NV21 preview frame of Constants.PREVIEW_WIDTH x PREVIEW_HEIGHT.
     */
    protected abstract void onFrame(byte[] nv21, Camera camera);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liveness);
        surfaceHolder = ((SurfaceView) findViewById(R.id.surfaceViewCamera)).getHolder();
        // livenessType is called from this onCreate, before the subclass's own onCreate body runs,
        // so it must return a constant rather than read subclass state.
        attendImpl = new SilentLiveWorkerAttendImpl(this, livenessType());
        attendImpl.init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opening here pairs with the release in onPause, so the camera is held only while the
        // screen is in front.
        openCamera();
        attendImpl.contextResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (cameraProxy != null) {
            cameraProxy.releaseCamera();
            // Clearing the proxy makes openCamera build a new one on the next resume.
            cameraProxy = null;
        }
    }

    @Override
    public void finish() {
        attendImpl.contextFinish();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        attendImpl.contextDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        attendImpl.handlerStartActivityForResult(requestCode, resultCode, data);
    }

    /**
     * Switches between the front and the back camera.
     */
    protected void switchCamera() {
        // The facing flips first, then the camera is reopened through the existing proxy.
        cameraFacing = cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        openCamera();
    }

    private void openCamera() {
        if (cameraProxy == null) {
            cameraProxy = new CameraProxy(this);
        }
        // The preview starts only if the camera opened; if starting it throws, the camera is
        // released but the proxy object is kept for the next attempt.
        if (cameraProxy.openCamera(cameraFacing)) {
            try {
                cameraProxy.startPreview(surfaceHolder, this);
            } catch (IOException e) {
                e.printStackTrace();
                cameraProxy.releaseCamera();
            }
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        onFrame(data, camera);
        // Re-queues the buffer for the camera to fill again, so any onFrame that needs the data
        // later must copy it first, as LivenessActivity does.
        camera.addCallbackBuffer(data);
    }
}
