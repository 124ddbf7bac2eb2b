/*
 * Stand-in for the face library's native part (libcvface_api, libjni_cvface_api), as a
 * Robolectric shadow of CvFaceLibrary registered in robolectric.properties. The licence call
 * always refuses. The tracker is a plain stand-in: it finds the face of an NV21 frame by the face
 * convention of com.privovia.workersign.stubs.Faces and fills box, points, pose and id.
 */
package com.sensetime.faceapi;

import android.graphics.Rect;

import com.privovia.workersign.stubs.Faces;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

@Implements(className = "com.sensetime.faceapi.CvFaceLibrary", isInAndroidSdk = false)
public class ShadowCvFaceLibrary {
    private static final Map<Long, int[]> tracks = new HashMap<>();
    private static long nextHandle = 1;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static void nativeClassInit() {
    }

    @Implementation
    protected static int initPublicLicense(String path, String licenseName) {
        return CvResult.CV_E_INVALID_AUTH;
    }

    /**
     * A track keeps its face limit, the id of the face in view (0 for none) and the last id given.
     */
    @Implementation
    protected static synchronized long cvFaceCreateTrack(String modelRoot, int maxFaceCount, int[] result) {
        long handle = nextHandle++;
        tracks.put(handle, new int[]{maxFaceCount, 0, 0});
        result[0] = CvResult.CV_OK;
        return handle;
    }

    @Implementation
    protected static synchronized int setTrackCountLimit(long handler, int limit, int[] result) {
        int[] track = tracks.get(handler);
        if (track == null || limit < 1) {
            result[0] = track == null ? CvResult.CV_E_HANDLE : CvResult.CV_E_INVALIDARG;
            return 0;
        }
        track[0] = limit;
        result[0] = CvResult.CV_OK;
        return limit;
    }

    @Implementation
    protected static synchronized CvFace[] cvFaceTrackBytes(long handler, byte[] data, int pixelFormat,
                                                            int rows, int cols, int stride,
                                                            int orientation, int[] result) {
        int[] track = tracks.get(handler);
        if (track == null || data == null || data.length < stride * cols * 3 / 2) {
            result[0] = track == null ? CvResult.CV_E_HANDLE : CvResult.CV_E_INVALIDARG;
            return null;
        }
        result[0] = CvResult.CV_OK;
        Rect box = Faces.findFace(data, rows, cols);
        if (box == null) {
            track[1] = 0;
            return null;
        }
        if (track[1] == 0) {
            track[1] = ++track[2];
        }
        CvRect rect = new CvRect();
        rect.left = box.left;
        rect.top = box.top;
        rect.right = box.right;
        rect.bottom = box.bottom;
        float w = box.width();
        float h = box.height();
        CvPointF[] points = {
                new CvPointF(box.left + w * 0.3f, box.top + h * 0.4f),
                new CvPointF(box.left + w * 0.7f, box.top + h * 0.4f),
                new CvPointF(box.exactCenterX(), box.top + h * 0.6f),
                new CvPointF(box.left + w * 0.35f, box.top + h * 0.8f),
                new CvPointF(box.left + w * 0.65f, box.top + h * 0.8f)};
        float yaw = (box.exactCenterX() - rows / 2f) / rows * 90;
        float pitch = (box.exactCenterY() - cols / 2f) / cols * 90;
        return new CvFace[]{new CvFace(rect, points, 1f, yaw, pitch, 0f, w * 0.4f, track[1])};
    }

    @Implementation
    protected static synchronized void cvFaceDestroyTrack(long handler) {
        tracks.remove(handler);
    }
}
