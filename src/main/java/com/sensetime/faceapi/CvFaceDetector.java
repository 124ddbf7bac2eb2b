package com.sensetime.faceapi;

import android.graphics.Bitmap;

/**
 * 人脸检测器
 */
public class CvFaceDetector extends CvFaceHandleBase {

    /**
     * videoMode is passed unchanged to the native creator. A nonzero result code throws.
     */
    public CvFaceDetector(String detModel, int videoMode) throws CvFaceException {
        mFaceHandle = CvFaceLibrary.cvFaceCreateDetector(detModel, videoMode, mResultCode);
        checkResultCode();
    }

    /**
     * 获取检测阈值
     *
     * @return 检测阈值
     * @throws CvFaceException 检测时可能会抛出该异常
     */
    public float getDetectThreshold() throws CvFaceException {
        // The threshold is read before the code is checked, so on failure the value is discarded
        // and the exception thrown.
        float threshold = CvFaceLibrary.getDetectThreshold(mFaceHandle, mResultCode);
        checkResultCode();
        return threshold;
    }

    /**
     * 设置检测阈值
     *
     * @param threshold 检测阈值
     * @throws CvFaceException 检测时可能会抛出该异常
     */
    public void setDetectThreshold(float threshold) throws CvFaceException {
        CvFaceLibrary.setDetectThreshold(mFaceHandle, threshold, mResultCode);
        checkResultCode();
    }

    /**
     * 检测人脸, bitmap
     *
     * @param bitmap   bitmap Image
     * @param cameraId 检测参数
     * @return 图片中人脸的信息
     * @throws CvFaceException 检测时可能会抛出该异常
     */
    public CvFace[] detect(Bitmap bitmap, int cameraId) throws CvFaceException {

        // Same checks as CvFaceAttribute: null throws -1 and a failed conversion throws -1100. The
        // stride is 4 bytes per pixel, so width 1280 gives 5120.
        if (bitmap == null) {
            throw new CvFaceException(CvResult.CV_E_INVALIDARG);
        }
        int[] imageInt = CvUtils.getBGRAImageByte(bitmap);
        if (imageInt == null) {
            throw new CvFaceException(CvResult.CV_E_WRAPPER_UNSUPPORTED_IMAGE_FORMAT);
        }

        int pixelFormat = CvImageFormat.CV_PIX_FMT_BGRA8888;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int stride = width * 4;

        return detect(imageInt, pixelFormat, width, height, stride, cameraId);
    }

    private CvFace[] detect(int[] imageInt, int pixelFormat, int width, int height, int stride, int cameraId) throws CvFaceException {
        CvFace[] faces = CvFaceLibrary.cvFaceDetectInts(mFaceHandle, imageInt, pixelFormat, width, height, stride, cameraId, mResultCode);
        checkResultCode();
        return faces;
    }

    /**
     * Detect faces, byte[] image
     *
     * @param imageYUV    byte[] image
     * @param pixelFormat 像素格式
     * @param width       图片宽度
     * @param height      图片高度
     * @param stride      图片步长
     * @param cameraId    检测参数
     * @return 图片中人脸的信息
     * @throws CvFaceException 检测时可能会抛出该异常
     */
    public CvFace[] detect(byte[] imageYUV, int pixelFormat, int width, int height, int stride, int cameraId) throws CvFaceException {
        // The byte image goes straight to native code with no null or size checks. Errors surface
        // only through mResultCode.
        CvFace faces[] = CvFaceLibrary.cvFaceDetectBytes(mFaceHandle, imageYUV, pixelFormat, width, height, stride, cameraId, mResultCode);
        checkResultCode();
        return faces;
    }

    @Override
    protected void releaseHandle() {
        CvFaceLibrary.cvFaceDestroyDetector(mFaceHandle);
    }
}
