/*
 * Stand-in for the action liveness SDK: what the app hears from a session.
 */
package com.cytalin.face.livenessdetectorsdk.livenessdetector;

import com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype.CytalinFaceInfo;
import com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype.LivenessDetectionFrames;

import java.util.ArrayList;

public interface LivenessStatusListenerIf {
    void onFrameDetected(int actionCode, int progress, int status, int detail, CytalinFaceInfo faceInfo, ArrayList detailCodes);

    void onActionChanged(int oldActionCode, int oldProgress, int newActionCode, int newActionIndex, CytalinFaceInfo faceInfo);

    void onLivenessSuccess(LivenessDetectionFrames frames, CytalinFaceInfo faceInfo);

    void onLivenessFail(int status, LivenessDetectionFrames frames);
}
