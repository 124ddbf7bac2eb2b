/*
 * Base class for native-handle wrappers: subclasses put the handle in mFaceHandle and native
 * status in mResultCode. release() calls releaseHandle only while the handle is nonzero and then
 * zeroes it, so a repeated release or finalize does nothing.
 */
package com.sensetime.faceapi;

/**
 * 句柄持有者.
 */
public abstract class CvFaceHandleBase {
    /**
     * A single-element array, so native calls can write their status into it for checkResultCode()
     * to read.
     */
    protected int[] mResultCode = new int[1];
    protected long mFaceHandle = 0;

    @Override
    protected void finalize() throws Throwable {
        release();
    }

    /**
     * 释放句柄,由finalize()自动调用
     */
    public void release() {
        if (mFaceHandle == 0) {
            return;
        }

        releaseHandle();
        mFaceHandle = 0;
    }

    protected abstract void releaseHandle();

    protected void checkResultCode(int resultCode) throws CvFaceException {
        if (resultCode != 0) {
            throw new CvFaceException(resultCode);
        }
    }

    protected void checkResultCode() throws CvFaceException {
        checkResultCode(mResultCode[0]);
    }
}
