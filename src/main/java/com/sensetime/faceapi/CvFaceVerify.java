package com.sensetime.faceapi;

import android.graphics.Bitmap;

/**
 * Wraps a native verify handle used to extract and compare features. CvFaceSearch also passes this
 * handle into its search calls.
 */
public class CvFaceVerify extends CvFaceHandleBase {

    /**
     * Use this interface to create a verify handler
     * 
     * @param licensePath: sdk's license directory.
     */
    public CvFaceVerify(String licensePath) throws CvFaceException {
        mFaceHandle = CvFaceLibrary.cvFaceCreateVerify(licensePath, mResultCode);
        checkResultCode();
    }

    /**
     * Use this interface to calculate one face's verify feature.
     *  
     * @param bitmap: image frame.
     * @param faceInfo: one detected face. Must get from one dectector. 
     */
    public CvFaceFeature getFeature(Bitmap bitmap, CvFace faceInfo) throws CvFaceException {
        // Both inputs are checked before conversion. faceInfo must come from a detection result.
        if (bitmap == null || faceInfo == null)
            throw new CvFaceException(CvResult.CV_E_INVALIDARG);

        int[] imageByte = CvUtils.getBGRAImageByte(bitmap);
        if (imageByte == null)
            throw new CvFaceException(CvResult.CV_E_WRAPPER_UNSUPPORTED_IMAGE_FORMAT);

        // Stride is in bytes, at 4 per BGRA pixel; a width of 640 gives a stride of 2560.
        return getFeature(imageByte, CvImageFormat.CV_PIX_FMT_BGRA8888, bitmap.getWidth(), bitmap.getHeight(), 4 * bitmap.getWidth(), faceInfo);
    }

    /**
     * Use this interface to calculate one face's verify feature.
     *
     * @param image: image frame. Must be BGRA8888 format
     * @param width: image width.
     * @param height: image height
     * @param stride: image stride, how many bytes per row
     * @param faceInfo: one detected face. Must get from one detector.
     *
     * @return CvFaceFeature: one face feature.
     */
    private CvFaceFeature getFeature(int[] image, int format, int width, int height, int stride,
                                    CvFace faceInfo) throws CvFaceException {
        // int[] pixels go through the Ints entry point, so format must be BGRA8888.
        CvFaceFeature feature = CvFaceLibrary.cvFaceGetFeatureInts(mFaceHandle, image, format, width, height, stride, faceInfo, mResultCode);
        checkResultCode(mResultCode[0]);
        return feature;
    }

    /**
     * Use this interface to calculate one face's verify feature.
     * 
     * @param image: image frame. Must be RGB888, NV21, NV12 or YUV420P format
     * @param format: image format, (see more in CvImageFormat)
     * @param width: image width.
     * @param height: image height
     * @param stride: image stride, how many bytes per row
     * @param faceInfo: one detected face. Must get from one detector. 
     * 
     * @return CvFaceFeature: one face feature.
     */
    public CvFaceFeature getFeature(byte[] image, int format, int width, int height, int stride,
                                    CvFace faceInfo) throws CvFaceException {
        // For BGR888, stride is 3 bytes per pixel, so a width of 640 gives 1920. For YUV formats
        // the buffer holds width*height*3/2 bytes.
        CvFaceFeature feature = CvFaceLibrary.cvFaceGetFeatureBytes(mFaceHandle, image, format, width, height, stride, faceInfo, mResultCode);
        checkResultCode();
        return feature;
    }

    /**
     * Use this interface to compare two faces' feature.
     * 
     * @param mainFeature: main face's feature.
     * @param candidateFeature: candidate face's feature.
     * 
     * @return float: similarity score of two faces.
     */
    public float compareFeature(CvFaceFeature mainFeature, CvFaceFeature candidateFeature) throws CvFaceException {
        // Status goes to mResultCode[0]. The score is returned only if the check does not throw.
        float confidence = CvFaceLibrary.cvFaceCompareFaceFeature(mFaceHandle, mainFeature, candidateFeature, mResultCode);
        checkResultCode(mResultCode[0]);
        return confidence;
    }
    

    @Override
    protected void releaseHandle() {
        CvFaceLibrary.cvFaceDestroyVerify(mFaceHandle);
    }

}
