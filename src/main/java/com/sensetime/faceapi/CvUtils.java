/*
 * Turns an Android Bitmap into one packed int per pixel, which the tracker and verifier pass on
 * with the BGRA8888 format and a stride of 4 times the width.
 */
package com.sensetime.faceapi;

import android.graphics.Bitmap;

public class CvUtils {
    public static int[] getBGRAImageByte(Bitmap bitmap) {
        int nWidth = bitmap.getWidth();
        int nHeight = bitmap.getHeight();

        Bitmap dstBitmap = bitmap;
        // Non-ARGB_8888 bitmaps are first copied into ARGB_8888, so getPixels always reads 32-bit
        // pixels.
        if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            dstBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }

        int[] imageData = null;
        // If the copy fails, the method returns null, and its callers then throw
        // CV_E_WRAPPER_UNSUPPORTED_IMAGE_FORMAT.
        if (dstBitmap != null) {
            // The array holds one int per pixel, so a 640x480 bitmap gives 307200 ints in rows of
            // width nWidth.
            imageData = new int[nWidth * nHeight];
            dstBitmap.getPixels(imageData, 0, nWidth, 0, 0, nWidth, nHeight);
        }

        return imageData;
    }
}
