package com.sensetime.faceapi;

/**
 * These values are passed as the native pixelFormat argument. YUV420P, NV12 and NV21 take
 * width*height*3/2 bytes (460800 at 640x480), BGRA8888 takes 4 bytes per pixel and BGR888 takes 3.
 */
public interface CvImageFormat {
    /**
     * one channel format
     */
    int CV_PIX_FMT_GRAY8           = (0);

    /**
     * planar YUV 4:2:0, 12bpp, (1 Cr & Cb sample per 2x2 Y samples)
     */
    int CV_PIX_FMT_YUV420P         = (1);

    /**
     * packed YUV 4:2:0, 12bpp, Y followed by UV interleaved by byte
     */
    int CV_PIX_FMT_NV12            = (2);

    /**
     * packed YUV 4:2:0, 12bpp, Y followed by VU interleaved by byte
     */
    int CV_PIX_FMT_NV21            = (3);

    /**
     * packed BGRA 8:8:8:8, 32bpp
     */
    int CV_PIX_FMT_BGRA8888        = (4);

    /**
     * packed BGR 8:8:8, 24bpp, channels in order
     */
    int CV_PIX_FMT_BGR888          = (5);
};
