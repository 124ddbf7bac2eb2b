/*
 * Stand-in for the action liveness SDK: its entry. start() runs a LivenessDetectorWorker on the frames given to
 * addFrame; the worker calls the listener back on the main thread.
 */
package com.cytalin.face.livenessdetectorsdk.livenessdetector;

import android.os.Handler;
import android.os.Looper;

import com.cytalin.face.livenessdetectorsdk.livenessdetector.a.LivenessDetectorWorker;
import com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype.FrameData;
import com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype.LivenessDetectorConfig;
import com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype.a;
import com.cytalin.face.livenessdetectorsdk.nativecode.session_manager.b;

public class LivenessDetector {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final a frameBuffer = new a();
    private final b sessionManager = new b();
    private final LivenessDetectorConfig config;
    private final LivenessStatusListenerIf listener;
    private LivenessDetectorWorker worker;
    private int frameId;

    public LivenessDetector(LivenessDetectorConfig config, LivenessStatusListenerIf listener) {
        this.config = config;
        this.listener = listener;
    }

    /**
     * Starts a session on NV21 frames of the given size.
     */
    public void start(int width, int height) {
        FrameData.sImageConfigForVerify = new int[]{width, height};
        worker = new LivenessDetectorWorker(this, null);
        worker.start();
    }

    public void addFrame(byte[] nv21) {
        frameBuffer.a(new FrameData(nv21.clone(), ++frameId, System.currentTimeMillis()));
    }

    /**
     * Starts a new session after one has finished.
     */
    public void restart() {
        if (worker != null) {
            worker.restart();
        }
    }

    public void release() {
        if (worker != null) {
            worker.interrupt();
            worker = null;
        }
    }

    public Handler getHandler() {
        return handler;
    }

    public LivenessStatusListenerIf getLivenessResultListener() {
        return listener;
    }

    public a getFrameBuffer() {
        return frameBuffer;
    }

    public b getSessionManagerSync() {
        return sessionManager;
    }

    public LivenessDetectorConfig getLivenessDetectorConfig() {
        return config;
    }
}
