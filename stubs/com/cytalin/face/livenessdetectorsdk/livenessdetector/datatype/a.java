/*
 * Stand-in for the action liveness SDK: the frame buffer between the camera and the worker; it drops frames while
 * the worker is busy.
 */
package com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype;

import java.util.concurrent.LinkedBlockingQueue;

public class a {
    private final LinkedBlockingQueue<FrameData> frames = new LinkedBlockingQueue<>(2);

    /**
     * Waits for the next frame.
     */
    public FrameData a() throws InterruptedException {
        return frames.take();
    }

    public void a(FrameData frame) {
        frames.offer(frame);
    }

    /**
     * Drops the frames waiting.
     */
    public void b() {
        frames.clear();
    }
}
