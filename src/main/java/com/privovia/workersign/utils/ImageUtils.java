/*
 * Two bitmap helpers. saveImageYUImage2 turns an NV21 frame into JPEG in memory at the camera's
 * current preview size, decodes it, rotates it, and writes it at quality 90 under a workersign
 * folder in external storage with a timestamped name. getScreenImageBitmap reads only the image
 * bounds first, then decodes once at a sample size chosen to fit the display.
 */
package com.privovia.workersign.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Environment;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    /**
     * Saves an NV21 preview frame of the camera as a JPEG turned by degrees, and returns its
     * path, or null when it can't be written.
     */
    public static String saveImageYUImage2(byte[] nv21, Camera camera, int degrees) {
        // The size comes from the camera, so nv21 must be a frame of the current preview size.
        Camera.Size size = camera.getParameters().getPreviewSize();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        new YuvImage(nv21, ImageFormat.NV21, size.width, size.height, null)
                .compressToJpeg(new Rect(0, 0, size.width, size.height), 90, jpeg);
        // YuvImage offers only JPEG output, so the frame is compressed and then decoded back to
        // reach a Bitmap.
        Bitmap frame = BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size());
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Filtering smooths the rotation; -90 degrees swaps the sides, so 640x480 becomes 480x640.
        Bitmap turned = Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), matrix, true);
        File dir = new File(Environment.getExternalStorageDirectory(), "workersign");
        File file = new File(dir, "face_" + System.currentTimeMillis() + ".jpg");
        // If the folder cannot be made, opening the file fails below and null is returned.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            turned.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The image file decoded at the smallest power-of-two sample size that fits the screen, or
     * null when it can't be decoded.
     */
    public static Bitmap getScreenImageBitmap(Context context, String path) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass fills only outWidth and outHeight, allocating no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles until both sides fit: a 4000x3000 image on a 1080x1920 screen stops at 4,
        // decoding at 1000x750.
        while (options.outWidth / sampleSize > metrics.widthPixels
                || options.outHeight / sampleSize > metrics.heightPixels) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
