package com.sensetime.faceapi;

import android.graphics.Bitmap;

/**
 * Wraps a native tracking handle that releaseHandle destroys.
 */
public class CvFaceTrack extends CvFaceHandleBase {
    /**
     * Use this interface to create a tracking handler.
     *  
     * @param licensePath: sdk's license directory.
     * @param maxFaceCount: track max faces.
     */
    public CvFaceTrack(String licensePath, int maxFaceCount) throws CvFaceException {
        // The license path is passed to native code as the model root.
        mFaceHandle = CvFaceLibrary.cvFaceCreateTrack(licensePath, maxFaceCount, mResultCode);
        checkResultCode();
    }

    /**
     * Use this function to set max track faces.
     *  
     * @param maxFaceCount: track max faces.
     */
    public int setMaxFaceLimit(int maxFaceCount) throws CvFaceException {
        // The native call returns a value and also writes its status to mResultCode. The value is
        // returned only if checkResultCode does not throw.
        int ret = CvFaceLibrary.setTrackCountLimit(mFaceHandle, maxFaceCount, mResultCode);
        checkResultCode();

        return ret;
    }

    /**
     * Use this interface to get the faces' positions. bitmap format should be RGBA8888
     *
     * @param bitmap: input image
     * @param orientation: face orientation (see CvFaceOrientation)
     * @return CvFace[]: detected faces array.
     */
    public CvFace[] track(Bitmap bitmap, int orientation) throws CvFaceException {
        // Null is rejected here because getBGRAImageByte would dereference it.
        if (bitmap == null)
            throw new CvFaceException(CvResult.CV_E_INVALIDARG);

        int[] imageByte = CvUtils.getBGRAImageByte(bitmap);
        // getBGRAImageByte returns null when the ARGB_8888 copy of the bitmap fails.
        if (imageByte == null)
            throw new CvFaceException(CvResult.CV_E_WRAPPER_UNSUPPORTED_IMAGE_FORMAT);

        // Stride is in bytes, at 4 per BGRA pixel; a width of 640 gives a stride of 2560.
        return track(imageByte, CvImageFormat.CV_PIX_FMT_BGRA8888, bitmap.getWidth(), bitmap.getHeight(), 4 * bitmap.getWidth(), orientation);
    }


    /**
     * Use this interface to get the faces' positions. image format should be BGRA8888
     *
     * @param img: image bytes array. Must be BGRA8888 format.
     * @param width: image width
     * @param height: image height
     * @param stride: image stride, how many bytes per row
     * @param orientation: face orientation (see CvFaceOrientation)
     *
     * @return CvFace[]: detected faces array.
     */
    private CvFace[] track(int[] img, int format, int width, int height, int stride, int orientation) throws CvFaceException {
        // int[] pixels go through the Ints entry point, so format must be BGRA8888.
        CvFace[] faces = CvFaceLibrary.cvFaceTrackInts(mFaceHandle, img, format, width, height, stride, orientation, mResultCode);
        checkResultCode();
        return faces;
    }

    /**
     * Use this interface to get the faces' positions. image format can be YUV or BGR888 format
     * 
     * @param img: image bytes array. Must be NV21, NV12, YUV420P or BGR888 format
     * @param format: format of input image
     * @param width: image width
     * @param height: image height
     * @param stride: image stride, how many bytes per row
     * @param orientation: face orientation (see CvFaceOrientation)
     * 
     * @return CvFace[]: detected faces array.
     */
    public CvFace[] track(byte[] img, int format, int width, int height, int stride, int orientation) throws CvFaceException {
        // The buffer must match the given format. For example, NV21 at 640x480 needs 640*480*3/2 =
        // 460800 bytes.
        CvFace[] faces = CvFaceLibrary.cvFaceTrackBytes(mFaceHandle, img, format, width, height, stride, orientation, mResultCode);
        checkResultCode();
        return faces;
    }

    @Override
    protected void releaseHandle() {
        CvFaceLibrary.cvFaceDestroyTrack(mFaceHandle);
    }
}
