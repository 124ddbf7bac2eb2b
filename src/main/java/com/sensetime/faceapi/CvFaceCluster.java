/*
 * Wraps a native clustering handle created from a model path. cluster() sends the features and a
 * caller-supplied result array to native code and throws on a nonzero status.
 */
package com.sensetime.faceapi;

public class CvFaceCluster extends CvFaceHandleBase {

    public CvFaceCluster(String clusterModel) throws CvFaceException{
        mFaceHandle = CvFaceLibrary.cvFaceCreateClustering(clusterModel, mResultCode);
        checkResultCode();
    }

    /**
     *
     * @param features  需要聚类的人脸特征
     * @param result    聚类结果
     * @return resultCode  结果码
     * @throws CvFaceException
     */
    public int cluster(CvFaceFeature[] features, int[] result) throws CvFaceException{
        // The status is returned directly rather than through mResultCode; a nonzero value throws,
        // so this method only ever returns 0.
        int resultCode = CvFaceLibrary.cvFaceClustering(mFaceHandle, features, result);
        checkResultCode(resultCode);
        return resultCode;
    }

    @Override
    protected void releaseHandle() {
        CvFaceLibrary.cvFaceDestoryClustering(mFaceHandle);
    }
}
