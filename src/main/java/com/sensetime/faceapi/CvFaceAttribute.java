/*
 * Wraps a native face-attribute handle that is created from a model path and freed through the
 * base class's release(). Both attribute() overloads fill one 32-slot feature array and one
 * 32-slot emotion array in native code, then copy them into a new CvAttributeResult. The Bitmap
 * overload first converts the image to BGRA ints; the byte overload passes the caller's buffer and
 * format through unchanged. Native status comes back through mResultCode and becomes a
 * CvFaceException.
 */
package com.sensetime.faceapi;

import android.graphics.Bitmap;

public class CvFaceAttribute extends CvFaceHandleBase {

    public CvFaceAttribute(String attrModel) throws CvFaceException {
        // If the native status is nonzero, checkResultCode throws, so construction never returns a
        // half-made object.
        mFaceHandle = CvFaceLibrary.cvFaceCreateAttribute(attrModel, mResultCode);
        checkResultCode();
    }

    public CvAttributeResult attribute(Bitmap bitmap, CvFace cvFace) throws CvFaceException {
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
        // BGRA uses 4 bytes per pixel, so a 640-pixel-wide bitmap has a stride of 2560.
        int stride = width * 4;

        CvAttributeResult result = new CvAttributeResult();
        int features[] = new int[CvAttributeResult.CV_FEATURE_LENGTH];
        int emotions[] = new int[CvAttributeResult.CV_EMOTION_LENGTH];

        CvFaceLibrary.cvFaceAttributeInts(mFaceHandle, imageInt, pixelFormat, width, height, stride, cvFace, features, emotions, mResultCode);
        checkResultCode();

        result.setFeature(features);
        result.setEmotion(emotions);

        return result;
    }

    /**
     * Performs no argument checks; the byte layout must match pixelFormat, width, height and
     * stride.
     */
    public CvAttributeResult attribute(byte[] data, int pixelFormat, int width, int height, int stride, CvFace cvFace) throws CvFaceException {

        CvAttributeResult result = new CvAttributeResult();
        int features[] = new int[CvAttributeResult.CV_FEATURE_LENGTH];
        int emotions[] = new int[CvAttributeResult.CV_EMOTION_LENGTH];

        CvFaceLibrary.cvFaceAttributeBytes(mFaceHandle, data, pixelFormat, width, height, stride, cvFace, features, emotions, mResultCode);
        checkResultCode();

        result.setFeature(features);
        result.setEmotion(emotions);

        return result;
    }

    @Override
    protected void releaseHandle() {
        CvFaceLibrary.cvFaceDestroyAttribute(mFaceHandle);
    }
}
