/*
 * Stand-in for the action liveness SDK: the face points of a frame.
 */
package com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype;

import android.graphics.PointF;

public class CytalinFaceInfo {
    public PointF leftEye;
    public PointF rightEye;
    public PointF mouthCenter;
    public PointF chin;
}
