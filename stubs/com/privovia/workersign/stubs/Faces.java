/*
 * The one face convention of the stand-ins (the face library, both liveness SDKs and the
 * attendance server), computed from pixels: a frame shows a face where its luma has a bright
 * region (Y >= 100 over at least 5% of the frame), and the face box is that region's bounds.
 */
package com.privovia.workersign.stubs;

import android.graphics.Rect;

public final class Faces {
    public static final int BRIGHT_LUMA = 100;

    private Faces() {
    }

    /**
     * The face box of an NV21 frame, or null when it shows none.
     */
    public static Rect findFace(byte[] nv21, int width, int height) {
        int[] luma = new int[width * height];
        for (int i = 0; i < luma.length; i++) {
            luma[i] = nv21[i] & 0xff;
        }
        return findFace(luma, width, height);
    }

    /**
     * The face box of ARGB pixels, or null when they show none.
     */
    public static Rect findFaceArgb(int[] argb, int width, int height) {
        int[] luma = new int[width * height];
        for (int i = 0; i < luma.length; i++) {
            int c = argb[i];
            luma[i] = (299 * ((c >> 16) & 0xff) + 587 * ((c >> 8) & 0xff) + 114 * (c & 0xff)) / 1000;
        }
        return findFace(luma, width, height);
    }

    private static Rect findFace(int[] luma, int width, int height) {
        Rect box = null;
        int count = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (luma[y * width + x] >= BRIGHT_LUMA) {
                    count++;
                    if (box == null) {
                        box = new Rect(x, y, x + 1, y + 1);
                    } else {
                        box.union(x, y, x + 1, y + 1);
                    }
                }
            }
        }
        return count * 20 >= width * height ? box : null;
    }

    /**
     * NV21 (Y plane, then interleaved V and U at half resolution) to ARGB pixels.
     */
    public static int[] nv21ToArgb(byte[] nv21, int width, int height) {
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int yy = nv21[y * width + x] & 0xff;
                int uv = width * height + (y / 2) * width + (x & ~1);
                int v = (nv21[uv] & 0xff) - 128;
                int u = (nv21[uv + 1] & 0xff) - 128;
                int r = clamp(yy + (int) (1.402f * v));
                int g = clamp(yy - (int) (0.344f * u + 0.714f * v));
                int b = clamp(yy + (int) (1.772f * u));
                argb[y * width + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return argb;
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }
}
