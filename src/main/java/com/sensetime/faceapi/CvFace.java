package com.sensetime.faceapi;

import java.util.Arrays;

/**
 * Plain holder for one detected face. The no-argument constructor leaves the rect and points null
 * and every number 0.
 */
public class CvFace {

    /**
     * @uml.property name="mFaceRect"
     */
    private CvRect mFaceRect;// 人脸框
    /**
     * @uml.property name="mFacePoints"
     */
    private CvPointF mFacePoints[];// 人脸关键点 Array
    /**
     * @uml.property name="mScore"
     */
    private float mScore; // 人脸置信度
    /**
     * @uml.property name="mYaw"
     */
    private float mYaw;
    /**
     * @uml.property name="mPitch"
     */
    private float mPitch;
    /**
     * @uml.property name="mRoll"
     */
    private float mRoll;
    /**
     * @uml.property name="mEyeDist"
     */
    private float mEyeDist;
    /**
     * @uml.property name="mId"
     */
    private int mId;

    public CvFace() {
    }

    public CvFace(CvRect rect, CvPointF points[], float score, float yaw, float pitch, float roll, float eyeDist, int id) {
        mFaceRect = rect;
        // The points array is stored by reference, and getPointsArray returns that same array, so
        // a caller's changes to it show in this face.
        mFacePoints = points;
        mScore = score;
        mYaw = yaw;
        mPitch = pitch;
        mRoll = roll;
        mEyeDist = eyeDist;
        mId = id;
    }

    /**
     * 获取人脸矩形
     *
     * @return
     * @uml.property name="mFaceRect"
     */
    public CvRect getFaceRect() {
        return mFaceRect;
    }

    /**
     * 获取人脸关键点
     *
     * @return
     * @uml.property name="mFacePoints"
     */
    public CvPointF[] getPointsArray() {
        return mFacePoints;
    }

    /**
     * 获取人脸置信度
     *
     * @return
     * @uml.property name="mScore"
     */
    public float getScore() {
        return mScore;
    }

    /**
     * 获取人脸上下方向角度
     *
     * @return
     * @uml.property name="mPitch"
     */
    public float getPitch() {
        return mPitch;
    }

    /**
     * 获取人脸左右方向角度
     *
     * @return
     * @uml.property name="mYaw"
     */
    public float getYaw() {
        return mYaw;
    }

    /**
     * 获取人脸平面方向角度
     *
     * @return
     * @uml.property name="mRoll"
     */
    public float getRoll() {
        return mRoll;
    }

    /**
     * 获取人瞳间距
     *
     * @return
     * @uml.property name="mEyeDist"
     */
    public float getEyeDist() {
        return mEyeDist;
    }

    /**
     * 获取人脸检测id
     *
     * @return
     * @uml.property name="mId"
     */
    public int getId() {
        return mId;
    }

    @Override
    public String toString() {
        // Arrays.toString prints "null" when no points were set, so this never throws on an empty
        // face.
        return "CvRect :" + mFaceRect
                + ", CvPointF :" + Arrays.toString(mFacePoints)
                + ",Score :" + mScore
                + ",mYaw :" + mYaw
                + ",mPitch :" + mPitch
                + ",mRoll :" + mRoll
                + ",mEyeDist :" + mEyeDist
                + ",mId :" + mId;
    }


}
