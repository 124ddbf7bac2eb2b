/*
 * Static helpers that draw a face rectangle and landmark points on a Canvas in one blue color,
 * optionally mirrored across imageWidth, and that turn rectangles and points by 90 or 270 degrees
 * into the coordinates of the turned image. Drawing uses the coordinates as given, so they must
 * already match the canvas scale.
 */
package com.privovia.workersign.facetrackutils;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

import com.sensetime.faceapi.CvPointF;
import com.sensetime.faceapi.CvRect;

public class CvUtils {

    public static void drawFaceRect(Canvas canvas, CvRect cvRect, int imageWidth, int imageHeight, boolean isMirror) {
        if (canvas == null) return;

        Paint paint = new Paint();
        paint.setColor(Color.rgb(57, 138, 243));

        // Stroke is the box height over 64, at least 2: a 200-pixel-high box gives 200 / 8 = 25,
        // then 25 / 8 = 3.
        int strokeWidth = (cvRect.bottom - cvRect.top) / 8 / 8;
        if (strokeWidth >= 2) {
            paint.setStrokeWidth(strokeWidth);
        } else {
            paint.setStrokeWidth(2);
        }
        // Mirroring writes into the caller's cvRect, so that rect stays changed afterwards; with
        // width 640, left 100 and right 300 become left 340 and right 540.
        if (isMirror) {
            // mirror
            int left = cvRect.left;
            cvRect.left = imageWidth - cvRect.right;
            cvRect.right = imageWidth - left;
        }

        Rect rect = new Rect(cvRect.left, cvRect.top, cvRect.right, cvRect.bottom);

        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(rect, paint);
    }

    public static void drawPoints(Canvas canvas, CvPointF[] points, int imageWidth, int imageHeight, boolean isMirror) {
        if (canvas == null) return;

        Paint paint = new Paint();
        paint.setColor(Color.rgb(57, 138, 243));
        paint.setStrokeWidth(3);
        paint.setStyle(Paint.Style.STROKE);

        // points must not be null; each point is copied before mirroring, so the caller's array is
        // left unchanged.
        for (CvPointF point : points) {
            PointF pointF = new PointF(point.x, point.y);
            if (isMirror) {
                pointF.x = imageWidth - pointF.x;
            }
            canvas.drawPoint(pointF.x, pointF.y, paint);
        }
    }


    /**
     * Maps (x, y) to (imageHeight - y, x), a clockwise quarter turn, and imageWidth is unused;
     * with height 480, left 50 top 100 right 150 bottom 200 becomes left 280 top 50 right 380
     * bottom 150.
     */
    public static CvRect RotateDeg90(CvRect rect, int imageWidth, int imageHeight) {
        CvRect rst = new CvRect();
        int tmp = rect.left;
        rst.left = imageHeight - rect.bottom;
        rst.bottom = rect.right;
        rst.right = imageHeight - rect.top;
        rst.top = tmp;

        return rst;
    }

    /**
     * Maps (x, y) to (y, imageWidth - x), the counterclockwise quarter turn, and imageHeight is
     * unused; left and right swap roles, so the result still has left below right.
     */
    public static CvRect RotateDeg270(CvRect rect, int imageWidth, int imageHeight) {
        CvRect rst = new CvRect();
        int tmp = rect.left;
        rst.left = rect.top;
        rst.top = imageWidth - rect.right;
        rst.right = rect.bottom;
        rst.bottom = imageWidth - tmp;

        return rst;
    }

    /**
     * Same clockwise mapping as the rectangle version, applied to one point.
     */
    public static CvPointF RotateDeg90(CvPointF point, int imageWidth, int imageHeight) {
        CvPointF rst = new CvPointF();
        float x = point.x;
        rst.x = imageHeight - point.y;
        rst.y = x;
        return rst;
    }

    /**
     * Same counterclockwise mapping as the rectangle version, applied to one point.
     */
    public static CvPointF RotateDeg270(CvPointF point, int imageWidth, int imageHeight) {
        CvPointF rst = new CvPointF();
        float x = point.x;
        rst.x = point.y;
        rst.y = imageWidth - x;
        return rst;
    }


}
