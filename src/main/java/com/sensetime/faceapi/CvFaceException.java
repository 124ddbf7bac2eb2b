/*
 * Carries a native result code; its message is looked up from that code through
 * CvResult.getErrorInfo.
 */
package com.sensetime.faceapi;

public class CvFaceException extends Exception {

    /**
     * @uml.property name="mResultCode"
     */
    private int mResultCode;

    /**
     * Leaves the result code at 0.
     */
    public CvFaceException() {
    }

    public CvFaceException(int resultCode) {
        mResultCode = resultCode;
    }

    @Override
    public String getMessage() {
        return CvResult.getErrorInfo(mResultCode);
    }
}
