/*
 * Stand-in for the action liveness SDK: the packed images of a passed session.
 */
package com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype;

public class LivenessDetectionFrames {
    public final String verificationPackage;

    public LivenessDetectionFrames(String verificationPackage) {
        this.verificationPackage = verificationPackage;
    }
}
