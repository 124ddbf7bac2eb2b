/*
 * Stand-in for the action liveness SDK: one preview frame.
 */
package com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype;

public class FrameData {
    /**
     * Width and height of the frames of the running session.
     */
    public static int[] sImageConfigForVerify;

    public final byte[] data;
    public final int frameId;
    public final long capturedTime;

    public FrameData(byte[] data, int frameId, long capturedTime) {
        this.data = data;
        this.frameId = frameId;
        this.capturedTime = capturedTime;
    }
}
