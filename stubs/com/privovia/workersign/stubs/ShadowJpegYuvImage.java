/*
 * Stand-in for the device's YUV to JPEG encoder, which the Robolectric host lacks: a shadow of
 * YuvImage, registered in robolectric.properties, whose compressToJpeg converts the NV21 data to
 * pixels and compresses them with Bitmap.
 */
package com.privovia.workersign.stubs;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.OutputStream;

@Implements(YuvImage.class)
public class ShadowJpegYuvImage {
    @RealObject
    private YuvImage yuvImage;

    @Implementation
    protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
        int width = yuvImage.getWidth();
        int height = yuvImage.getHeight();
        Bitmap frame = Bitmap.createBitmap(Faces.nv21ToArgb(yuvImage.getYuvData(), width, height), width, height, Bitmap.Config.ARGB_8888);
        return Bitmap.createBitmap(frame, rectangle.left, rectangle.top, rectangle.width(), rectangle.height())
                .compress(Bitmap.CompressFormat.JPEG, quality, stream);
    }
}
