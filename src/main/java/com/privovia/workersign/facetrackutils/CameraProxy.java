/*
 * Wraps a legacy android.hardware.Camera. openCamera picks a camera by facing and keeps it with
 * its CameraInfo. startPreview then sets NV21 at the fixed Constants size, queues two reusable
 * frame buffers and starts delivering frames to the callback, and releaseCamera stops and frees
 * the camera. Because frames come through setPreviewCallbackWithBuffer, the caller must hand each
 * buffer back through addCallbackBuffer, or delivery stops once both are used. The context must be
 * an Activity, since the orientation math reads its display rotation.
 */
package com.privovia.workersign.facetrackutils;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

public class CameraProxy
{
    private int                mCameraId;
    private Camera.CameraInfo  mCameraInfo;
    private Camera             mCamera = null;

    private Context            mContext = null;

    public CameraProxy(Context context) {
        mContext = context;
    }

    public Camera getCamera() {
        return mCamera;
    }

    public void releaseCamera() {    	
        if( mCamera != null) {
            // Clearing the callback first keeps frames from being delivered while the camera is
            // torn down.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            // Nulling the field is what the null guards in the other methods test; mCameraInfo is
            // kept.
            mCamera = null;
        }
    }

	/**
	 * cameraID is compared with CameraInfo.facing, so it takes CAMERA_FACING_BACK or
	 * CAMERA_FACING_FRONT, not an index; returns false when no camera faces that way or
	 * Camera.open throws, as when the camera is in use.
	 */
	public boolean openCamera(int cameraID)
    {
        if(mCamera != null)
            releaseCamera();

        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int count = Camera.getNumberOfCameras();

        for(int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if(cameraInfo.facing == cameraID) {
                try {
                    mCamera = Camera.open(i);
                    // The same CameraInfo object is refilled on each loop pass, but the method
                    // returns right after the match, so it keeps that camera's data.
                    mCameraInfo = cameraInfo;
                    return true;
                } catch(RuntimeException e) {
			    e.printStackTrace();
                    mCamera = null;
                    return false;
                }
            }
        }
 
        return false;
    }


	/**
	 * Does nothing when no camera is open; setParameters throws a RuntimeException if the device
	 * rejects the 640x480 preview size.
	 */
	public void startPreview(SurfaceHolder surfaceHolder, Camera.PreviewCallback previewCallback) throws IOException
    {
        if(mCamera != null) {
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            
            parameters.setPreviewFormat(ImageFormat.NV21);
            parameters.setPreviewSize(Constants.PREVIEW_WIDTH, Constants.PREVIEW_HEIGHT );
            
            List<String> listModes = parameters.getSupportedFocusModes();           
            // Continuous-picture focus is set only when the device lists it; otherwise the default
            // focus mode stays.
            if( listModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)){  
                 parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);  
            }            

            mCamera.setParameters(parameters);        
           

            // 采用 PreviewCallbackWithBuffer()需要手动添加
            for(int i = 0; i < 2; i++){ // PREVIEW_WIDTH * PREVIEW_HEIGHT * 3 / 2
                // Each buffer holds one NV21 frame at 12 bits per pixel: 640 * 480 * 3 / 2 =
                // 460800 bytes.
                mCamera.addCallbackBuffer( new byte[Constants.PREVIEW_WIDTH * Constants.PREVIEW_HEIGHT * 3 / 2] );  
            }       
            mCamera.setPreviewCallbackWithBuffer( previewCallback ); 

            // Relies on openCamera having filled mCameraInfo, which it reads without a null check.
            setCameraDisplayOrientation();

            mCamera.setPreviewDisplay(surfaceHolder);           
            mCamera.startPreview();
        }
    }
    
	/**
	 * Puts a used frame buffer back in the queue; call it after each frame is processed in the
	 * preview callback.
	 */
	public void addCallbackBuffer(byte[] bufData) {
		 if(mCamera != null) {
			 mCamera.addCallbackBuffer( bufData );  
        }			
	}

    public int getOrientation() {
        if(mCameraInfo == null)
            return 0;
        return mCameraInfo.orientation;
    }

    public boolean isFrontCamera() {
        if(mCameraInfo == null )
            return false;
        return mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /**
     * Casts the context to Activity, so any other context throws ClassCastException here.
     */
    private void setCameraDisplayOrientation(){
        Activity activity = (Activity)mContext;
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        int result;
        if (mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front example: sensor at 270 with the display turned 90 gives (270 + 90) % 360 = 0,
            // then mirroring gives (360 - 0) % 360 = 0.
            result = (mCameraInfo.orientation + degrees) % 360;
            // compensate the mirror
            result = (360 - result) % 360;
        } else {  // back-facing
            // Back example: sensor at 90 with rotation 0 gives (90 - 0 + 360) % 360 = 90; the
            // added 360 keeps the result non-negative.
            result = (mCameraInfo.orientation - degrees + 360) % 360;
        }
        mCamera.setDisplayOrientation(result);
    }

    /**
     * Rotation of the camera image relative to the display, without mirror compensation.
     */
    public int getRotate(){
        int rotation = ((Activity) mContext).getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        // Uses the back-camera formula for both facings, so a front sensor at 270 with rotation 90
        // gives 180 here but 0 in setCameraDisplayOrientation; needs a successful openCamera
        // first, since mCameraInfo is read unguarded.
        return (mCameraInfo.orientation - degrees + 360) % 360;
    }




    public Camera.CameraInfo getmCameraInfo() {
        return mCameraInfo;
    }

    /**
     * Replacing the info changes what getOrientation, isFrontCamera and the rotation math read,
     * whatever camera is open.
     */
    public void setmCameraInfo(Camera.CameraInfo mCameraInfo) {
        this.mCameraInfo = mCameraInfo;
    }

}
