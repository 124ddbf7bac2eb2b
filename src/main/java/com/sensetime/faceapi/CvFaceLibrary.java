package com.sensetime.faceapi;

/**
 * Thin JNI binding over the native face SDK. Each create call returns a long handle that is passed
 * back to every later call on that module and must go to the matching destroy call exactly once.
 * Most methods report status through a one-element int[] result, where result[0] receives a
 * CvResult code. The license and search calls instead return the code directly. Bytes variants
 * take YUV or BGR888 byte buffers. Ints variants take one packed 32-bit pixel per int, but stride
 * is still counted in bytes (4 per pixel).
 */
class CvFaceLibrary {
    static { 
        // Both libraries must load before any native method of this class can run. If either load
        // fails, this static block throws UnsatisfiedLinkError and the class stays unusable for
        // the rest of the process; later uses get NoClassDefFoundError.
        System.loadLibrary("cvface_api");
        System.loadLibrary("jni_cvface_api");
        // nativeClassInit is itself a native method, so it can only run once both loadLibrary
        // calls have succeeded.
        nativeClassInit(); 
    }

    // license: do the initialization work
    public static native int initPublicLicense(String path, String licenseName);
    /**
     * Returns the CvResult code directly instead of writing it into a result array.
     */
    public static native int initPrivateLicense(String appId, int modelId, String licenseName);
    
    // init a tracking module handle
    public static native long cvFaceCreateTrack(String modelRoot, int maxFaceCount, int[] result);
    // release the tracking module handle
    public static native void cvFaceDestroyTrack(long handler);
    // set max faces for tracking
    public static native int setTrackCountLimit (long handler, int limit, int[] result);
    // do the tracking work, return tracked faces. data is a byte image (YUV or BGR888 format)
    public static native CvFace[] cvFaceTrackBytes(long handler, byte[] data, int pixelFormat,
                                                    int rows, int cols, int stride,
                                                    int orientation, int[] result);
    // do the tracking work, return tracked faces. data should be BGRA8888 format
    public static native CvFace[] cvFaceTrackInts(long handler, int[] data, int pixelFormat,
                                                    int rows, int cols, int stride,
                                                    int orientation, int[] result);


    // init a detect module handle
    public static native long cvFaceCreateDetector(String modelRoot, int maxFaceCount, int[] result);
    // release the detect module handle
    public static native void cvFaceDestroyDetector(long handler);

    // set detect threshold
    public static native void setDetectThreshold(long handler, float threshold, int[] result);
    // get detect threshold
    public static native float getDetectThreshold(long handler, int[] result);

    // do the detect work, return detected faces. data is a byte image (YUV or BGR888 format)
    public static native CvFace[] cvFaceDetectBytes(long handler, byte[] data, int pixelFormat,
                                                                        int rows, int cols, int stride,
                                                                        int orientation, int[] result);
    // do the detect work, return detected faces. data should be BGRA8888 format
    public static native CvFace[] cvFaceDetectInts(long handler, int[] data, int pixelFormat,
                                                                        int rows, int cols, int stride,
                                                                        int orientation, int[] result);


    // init a verify module handle
    public static native long cvFaceCreateVerify(String modelRoot, int[] result);
    // release the verify module handle
    public static native void cvFaceDestroyVerify(long handler);

    // calculate the feature of face. return feature. data is a byte image (YUV or BGR888 format)
    public static native CvFaceFeature cvFaceGetFeatureBytes(long handler, byte[] data, int pixelFormat,
                                                                    int rows, int cols, int stride,
                                                                    CvFace face, int[] result);
    // calculate the feature of face. return feature. data should be BGRA8888 format
    public static native CvFaceFeature cvFaceGetFeatureInts(long handler, int[] data, int pixelFormat,
                                                                    int rows, int cols, int stride,
                                                                    CvFace face, int[] result);

    // calculate the similar score of two faces
    public static native float cvFaceCompareFaceFeature(long handler, CvFaceFeature feature1, CvFaceFeature feature2, int[] result);
    
    // get feature's serialize len
    public static native int cvFaceGetVerifyLength(long handler);
    // get feature's serialize version
    public static native int cvFaceGetVerifyVersion(long handler);
    // serialize a feature
    public static native byte[] cvFaceSerializeFeature(CvFaceFeature feature, int[] buffer);
    // deserialize a feature
    public static native CvFaceFeature cvFaceDeserializeFeature(byte[] buffer);
    // release feature's memory manually
    public static native void cvFaceReleaseFeatures(CvFaceFeature feature);

    
    // init a search module handle
    public static native long cvFaceSearchCreateDB(int[] result);
    // release the search module handle
    public static native void cvFaceSearchDestroyDB(long handler);
    // build search features from array
    public static native int cvFaceSearchBuildDB(long handler, CvFaceFeature[] features, int count);
    // add a feature to db. if succeed, return face id
    public static native int cvFaceSearchAddFace(long handler, CvFaceFeature feature, int[] id);
    // delete a face from db
    public static native int cvFaceSearchDeleteFace(long handler, int id);
    // save db to file
    public static native int cvFaceSearchSaveDB (long handler, String path);
    // load db from file
    public static native int cvFaceSearchLoadDB(long handler, String path);
    // search one face from db.
    public static native int cvFaceSearchFace(long verifyHandler, long dbHandler, CvFaceFeature feature,
                                                int topN, int[] faceIDs, float[] confidence, int[] result);
    // search one face from feature array.
    public static native int cvFaceSearchFaceFromList(long verifyHandler, CvFaceFeature[] features, CvFaceFeature feature,
                                                        int topN, int[] faceIDs, float[] confidence, int[] result);


    // init a clustering module handle
    public static native long cvFaceCreateClustering(String modelRoot, int[] result);
    // release the clustering module handle
    public static native void cvFaceDestoryClustering(long handler);
    // feature clustering
    public static native int cvFaceClustering(long handler, CvFaceFeature[] features, int[] result);
    
    
    // init an attribute module handle
    public static native long cvFaceCreateAttribute(String modelRoot, int[] result);
    // release the attribute module handle
    public static native void cvFaceDestroyAttribute(long handler);
    // get attribute, data is a byte image
    public static native void cvFaceAttributeBytes(long handler, byte[] data, int pixelFormat,
                                                            int rows, int cols, int stride,
                                                            CvFace faces, int[] confidence, int[] results, int[] result);
    // get attribute, data should be BGRA8888 format
    public static native void cvFaceAttributeInts(long handler, int[] data, int pixelFormat,
                                                            int rows, int cols, int stride,
                                                            CvFace faces, int[] confidence, int[] results, int[] result);

    
    /**
     * Called only from the static initializer, once, when the class is first used.
     */
    private static native void nativeClassInit();
}
