/*
 * Stand-in for the display surface (a device), as a Robolectric shadow of SurfaceView registered
 * in robolectric.properties: its holder reports surfaceCreated and surfaceChanged to its
 * callbacks once the view is laid out, and lockCanvas() hands out a canvas backed by a bitmap of
 * the view's size.
 */
package com.privovia.workersign.stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewTreeObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.List;

@Implements(SurfaceView.class)
public class ShadowDisplaySurfaceView extends ShadowSurfaceView {
    @RealObject
    private SurfaceView surfaceView;
    private DisplayHolder holder;

    @Override
    @Implementation
    protected SurfaceHolder getHolder() {
        if (holder == null) {
            holder = new DisplayHolder();
        }
        return holder;
    }

    private class DisplayHolder implements SurfaceHolder, ViewTreeObserver.OnGlobalLayoutListener {
        private final List<Callback> callbacks = new ArrayList<>();
        private int format = PixelFormat.OPAQUE;
        private Bitmap bitmap;

        DisplayHolder() {
            surfaceView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }

        /**
         * No callback ever gets surfaceDestroyed from this holder, unlike Android, which reports
         * it when the surface goes away.
         */
        @Override
        public void onGlobalLayout() {
            int width = surfaceView.getWidth();
            int height = surfaceView.getHeight();
            if (width == 0 || height == 0 || (bitmap != null && bitmap.getWidth() == width && bitmap.getHeight() == height)) {
                return;
            }
            boolean created = bitmap != null;
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            for (Callback callback : new ArrayList<>(callbacks)) {
                if (!created) {
                    callback.surfaceCreated(this);
                }
                callback.surfaceChanged(this, format, width, height);
            }
        }

        @Override
        public void addCallback(Callback callback) {
            callbacks.add(callback);
        }

        @Override
        public void removeCallback(Callback callback) {
            callbacks.remove(callback);
        }

        /**
         * Always false, unlike Android's holder, which returns true while the surface is being
         * created.
         */
        @Override
        public boolean isCreating() {
            return false;
        }

        @Override
        public void setType(int type) {
        }

        @Override
        public void setFixedSize(int width, int height) {
        }

        @Override
        public void setSizeFromLayout() {
        }

        @Override
        public void setFormat(int format) {
            this.format = format;
        }

        @Override
        public void setKeepScreenOn(boolean screenOn) {
        }

        @Override
        public Canvas lockCanvas() {
            return bitmap == null ? null : new Canvas(bitmap);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return lockCanvas();
        }

        /**
         * Shows nothing; on Android this posts the drawn canvas to the screen and unlocks the
         * surface.
         */
        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
        }

        @Override
        public Rect getSurfaceFrame() {
            return bitmap == null ? new Rect() : new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }

        /**
         * Null here, unlike Android, whose holder returns the view's Surface.
         */
        @Override
        public Surface getSurface() {
            return null;
        }
    }
}
