package com.sensetime.faceapi;

import java.io.Serializable;

public class CvFaceFeature implements Serializable {
    /**
     * Java serialization writes only the recycled flag, not the native feature: a copy holds no
     * native address, so it never frees the original's. getByteFeature produces the bytes that
     * createCvFaceFeature can read back.
     */
    private static final long serialVersionUID = -2078585135917614523L;
    /**
     * @uml.property name="mRecycled"
     */
    private boolean mRecycled = false;
    /**
     * @uml.property name="mNativeFeature"
     */
    private transient long mNativeFeature = 0;

    public static CvFaceFeature createCvFaceFeature(byte[] byteFeature) {
        // Null input returns null without calling native code.
        if (byteFeature == null) {
            return null;
        }
        return CvFaceLibrary.cvFaceDeserializeFeature(byteFeature);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Ensures the native feature is released even if recycle() was never called.
        recycle();
    }

    /**
     * 返回非序列化的特征内存地址.
     *
     * @return 特征内存地址 or 0
     */
    public long getNativeFeature() {
        return mNativeFeature;
    }

    /**
     * 获取特征值, 用于序列化.
     *
     * @return 序列化后的特征
     * @throws CvFaceException 提取时可能会抛出该异常
     */
    public byte[] getByteFeature() throws CvFaceException {
        // The native serializer reports its status through this one-element array. Any nonzero
        // value throws instead of returning bytes.
        int resultCode[] = new int[1];
        byte[] byteFeature = CvFaceLibrary.cvFaceSerializeFeature(this, resultCode);
        if (resultCode[0] != 0) {
            throw new CvFaceException(resultCode[0]);
        }
        return byteFeature;
    }

    /**
     * 释放特征.
     */
    public void recycle() {
        if (!mRecycled) {
            // The flag is set before releasing, so repeated calls, including the one from
            // finalize, release the native memory at most once. An address of 0 is never released.
            mRecycled = true;

            if (mNativeFeature != 0) {
                CvFaceLibrary.cvFaceReleaseFeatures(this);
                mNativeFeature = 0;
            }
        }
    }

    /**
     * @return true if recycle was called
     * @uml.property name="mRecycled"
     */
    public boolean isRecycled() {
        return mRecycled;
    }
}
