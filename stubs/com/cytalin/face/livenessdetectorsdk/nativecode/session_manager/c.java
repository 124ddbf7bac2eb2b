/*
 * Stand-in for the action liveness SDK: a list of ARGB images kept by a session.
 */
package com.cytalin.face.livenessdetectorsdk.nativecode.session_manager;

import java.util.ArrayList;
import java.util.List;

public class c {
    private final List<a> images = new ArrayList<>();

    /**
     * Each image is handed out on its own, so that freeing it leaves the session's copy.
     */
    c(List<a> images) {
        for (a image : images) {
            this.images.add(new a(image.argb, image.width, image.height));
        }
    }

    public int b() {
        return images.size();
    }

    public a a(int index) {
        return images.get(index);
    }

    /**
     * One ARGB image.
     */
    public static class a {
        private final int width;
        private final int height;
        private int[] argb;

        a(int[] argb, int width, int height) {
            this.argb = argb;
            this.width = width;
            this.height = height;
        }

        public int b() {
            return width;
        }

        public int c() {
            return height;
        }

        public int[] d() {
            return argb;
        }

        /**
         * Frees the pixels.
         */
        public void e() {
            argb = null;
        }
    }
}
