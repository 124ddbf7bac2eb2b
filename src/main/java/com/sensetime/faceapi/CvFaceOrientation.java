/*
 * Orientation flags are single bits (1, 2, 4, 8), and CV_FACE_UNKNOWN, 0x0F, is all four ORed
 * together.
 */
package com.sensetime.faceapi;

public class CvFaceOrientation {
    public static final int CV_FACE_UP         = 0x00000001;
    public static final int CV_FACE_LEFT       = 0x00000002;
    public static final int CV_FACE_DOWN       = 0x00000004;
    public static final int CV_FACE_RIGHT      = 0x00000008;
    
    public static final int CV_FACE_UNKNOWN    = 0x0000000F;
    
    /**
     * The private constructor stops instantiation, so the class only holds constants.
     */
    private CvFaceOrientation() {}
}
