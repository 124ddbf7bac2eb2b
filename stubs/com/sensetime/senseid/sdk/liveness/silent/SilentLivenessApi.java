/*
 * Stand-in for the silent liveness SDK: its public entry, which the app calls to init, feed preview frames,
 * restart and release a detection.
 */
package com.sensetime.senseid.sdk.liveness.silent;

import android.content.Context;

public final class SilentLivenessApi {
    private static OnlineSilentLivenessLibrary sLibrary;

    private SilentLivenessApi() {
    }

    /**
     * The listener hears onInitialized, or onFailure when the key or secret is empty.
     */
    public static synchronized boolean init(Context context, String apiKey, String apiSecret, OnLivenessListener listener) {
        release();
        OnlineSilentLivenessLibrary library = new OnlineSilentLivenessLibrary();
        if (!library.init(context, apiKey, apiSecret, context.getCacheDir().getAbsolutePath(), null, null, null, null, listener)) {
            return false;
        }
        sLibrary = library;
        return true;
    }

    /**
     * Starts, or starts again, a detection on the frames that follow.
     */
    public static synchronized void start() {
        if (sLibrary != null) {
            sLibrary.start();
        }
    }

    /**
     * One NV21 preview frame.
     */
    public static synchronized void inputData(byte[] nv21, int width, int height) {
        if (sLibrary != null) {
            sLibrary.inputData(nv21, width, height);
        }
    }

    public static synchronized void release() {
        if (sLibrary != null) {
            sLibrary.cancel();
            sLibrary = null;
        }
    }
}
