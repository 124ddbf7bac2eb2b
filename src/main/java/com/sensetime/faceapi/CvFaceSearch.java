package com.sensetime.faceapi;

/**
 * Pairs a native search database handle with a verify handle. The search calls pass the verify
 * handle to native code along with the database.
 */
public class CvFaceSearch extends CvFaceHandleBase {

    private CvFaceVerify mCvFaceVerify = null;

    /**
     * Use this function to create a date base handle to do the search work.
     *  
     * @param cvFaceVerify: pass a verify instance if you have created one.
     */
    public CvFaceSearch(CvFaceVerify cvFaceVerify, String licensePath) throws CvFaceException {
        mFaceHandle = CvFaceLibrary.cvFaceSearchCreateDB(mResultCode);
        // If creating the database fails, this throws before any verify instance is created.
        checkResultCode();

        // The verify instance, whether passed in or created here, is owned by this object and
        // released together with it in releaseHandle.
        if (cvFaceVerify != null)
            mCvFaceVerify = cvFaceVerify;
        else
            mCvFaceVerify = new CvFaceVerify(licensePath);
    }

    /**
     * Use this interface to build database from feature's array
     * 
     * @param featureArray: features
     * @param dim: features length
     */
    public void buildDB(CvFaceFeature[] featureArray, int dim) throws CvFaceException {
        // The native call returns its status, so it goes into mResultCode[0], the same slot the
        // array-style native calls fill, before checkResultCode runs.
        mResultCode[0] = CvFaceLibrary.cvFaceSearchBuildDB(mFaceHandle, featureArray, dim);
        checkResultCode();
    }

    /**
     * Use this interface to add a feature to database
     * 
     * @param feature: add feature to db
     * @return int: face id. if function return value is not 0, id should ignore.
     */
    public int addFace(CvFaceFeature feature) throws CvFaceException {
        // One-element out array. The id is meaningful only when the call reports CV_OK.
        int[] ids = new int[1];
        mResultCode[0] = CvFaceLibrary.cvFaceSearchAddFace(mFaceHandle, feature, ids);
        checkResultCode();
        return ids[0];
    }

    public void deleteFace(int id) throws CvFaceException {
        mResultCode[0] = CvFaceLibrary.cvFaceSearchDeleteFace(mFaceHandle, id);
        checkResultCode();
    }

    /**
     * Use this interface to save one database with the filePath
     * 
     * @param filePath: file absolute path
     */
    public void saveDB(String filePath) throws CvFaceException {
        mResultCode[0] = CvFaceLibrary.cvFaceSearchSaveDB(mFaceHandle, filePath);
        checkResultCode();
    }

    /**
     * Use this interface to load one database with the filePath
     * 
     * @param filePath: file absolute path
     */
    public void loadDB(String filePath) throws CvFaceException {
        mResultCode[0] = CvFaceLibrary.cvFaceSearchLoadDB(mFaceHandle, filePath);
        checkResultCode();
    }

    /**
     * Use this interface to search one face from db
     * 
     * @param query: face feature need to be search
     * @param top_num: max result to return
     * @param ids: output top_num's ids
     * @param score: output top_num's score
     * 
     * @return int: the actual result count. just top same of db if top_num > db's faces.
     */
    public int searchFace(CvFaceFeature query, int top_num, int[] ids, float[] score) throws CvFaceException {
        // Native code writes the number of entries actually filled into resultCount[0]. ids and
        // score receive up to top_num entries, so both need room for top_num.
        int[] resultCount = new int[1];
        mResultCode[0] = CvFaceLibrary.cvFaceSearchFace(mCvFaceVerify.mFaceHandle, mFaceHandle, query, top_num, ids, score, resultCount);
        checkResultCode();

        return resultCount[0];
    }

    /**
     * Use this interface to search one face from the given feature list
     *
     * @param folderFeature: face feature list
     * @param query: face feature need to be search
     * @param top_num: max result to return
     * @param ids: output top_num's ids
     * @param score: output top_num's score
     *
     * @return int: the actual result count. just top same of db if top_num > db's faces.
     */
    public int searchFaceFromList(CvFaceFeature[] folderFeature, CvFaceFeature query, int top_num, int[] ids, float[] score) throws CvFaceException {
        // Scores against the given array instead of the database, so only the verify handle is
        // used and mFaceHandle is not.
        int[] resultCount = new int[1];
        mResultCode[0] = CvFaceLibrary.cvFaceSearchFaceFromList(mCvFaceVerify.mFaceHandle, folderFeature, query, top_num, ids, score, resultCount);
        checkResultCode();

        return resultCount[0];
    }

    @Override
    protected void releaseHandle() {
        // Releases the verify instance too, including one the caller passed in, so the caller must
        // not use that instance afterwards. Clearing the field keeps it from being released a
        // second time here.
        if (mCvFaceVerify != null) {
            mCvFaceVerify.release();
            mCvFaceVerify = null;
        }

        CvFaceLibrary.cvFaceSearchDestroyDB(mFaceHandle);
    }

}
