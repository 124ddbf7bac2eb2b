/*
 * Stand-in for the action liveness SDK: image conversion.
 */
package com.cytalin.libcommon.utility;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ImageUtil {

    public static byte[] convertARGBDataToJpegByteArray(int[] argb, int width, int height, int quality) {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, quality, jpeg);
        return jpeg.toByteArray();
    }
}
