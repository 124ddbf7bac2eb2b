/*
 * Configuration constants on distinct bits, so they combine with bitwise OR without overlap; for
 * example, 640W | ALIGN_106 gives 0x204. CV_FACE_TRACKING_TWO_THREAD sets two bits.
 */
package com.sensetime.faceapi;

public interface CvFaceConfig {

    public static final int CV_FACE_DEFAULT_CONFIG = 0x00000000;            // 默认配置
    public static final int CV_FACE_RESIZE_IMG_320W = 0x00000002;            // 检测输入的分辨率 320
    public static final int CV_FACE_RESIZE_IMG_640W = 0x00000004;            // 检测输入的分辨率 640
    public static final int CV_FACE_RESIZE_IMG_1280W = 0x00000008;            // 检测输入的分辨率 1280
    public static final int CV_DETECT_ENABLE_ALIGN_21 = 0x00000100;            // 输出21个关键点
    public static final int CV_DETECT_ENABLE_ALIGN_106 = 0x00000200;        // 输出106个关键点
    public static final int CV_FACE_TRACKING_TWO_THREAD = 0x00110000;        // 人脸跟踪双线程
}
