/*
 * Runs a background thread that takes camera frames from a shared buffer, passes each one to a
 * native session manager and parses the JSON it returns. Per-frame results, session completion and
 * action switches are posted as listener callbacks through the detector's Handler, so listeners
 * run on that handler's thread, not on this one. The constructor pulls the handler, listener,
 * buffer, session manager and config from the LivenessDetector. run() loops over frames and calls
 * processFrame, which clears the shared active flag when a session ends, so frames are dropped
 * until restart() sets it again. lastActionCode carries the previous frame's action between calls,
 * so that action changes can be detected.
 */
package com.cytalin.face.livenessdetectorsdk.livenessdetector.a;

import android.os.Handler;
import android.util.Base64;

import com.cytalin.face.livenessdetectorsdk.livenessdetector.LivenessDetector;
import com.cytalin.face.livenessdetectorsdk.livenessdetector.LivenessStatusListenerIf;
import com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype.FrameData;
import com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype.LivenessDetectionFrames;
import com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype.LivenessDetectorConfig;
import com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype.CytalinFaceInfo;
import com.cytalin.face.livenessdetectorsdk.nativecode.session_manager.c;
import com.cytalin.libcommon.utility.ApplicationParameters;
import com.cytalin.libcommon.utility.ImageUtil;
import com.cytalin.libcommon.utility.LogUtil;
import com.cytalin.libcommon.utility.CytalinDeviceInfoUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Worker
 */
public class LivenessDetectorWorker extends Thread {

    /**
     * Frame source: run() blocks on a() for each FrameData; restart() calls b() on it before
     * reactivating.
     */
    private com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype.a frameBuffer;
    private Handler handler;
    private LivenessDetector livenessDetector;
    private LivenessStatusListenerIf listener;
    private com.cytalin.face.livenessdetectorsdk.nativecode.session_manager.b sessionManager;
    private LivenessDetectorConfig config;
    // Cleared on the worker thread, set again by restart() on the UI thread.
    private volatile boolean active;

    // 运动检测逻辑中参数
    private int lastActionCode = 0;

    // 打包时使用的参数
    private String token = "";
    /**
     * Action code of the most recently parsed frame, including a final one; read through
     * getCurrentActionCode().
     */
    private int currentActionCode;

    /**
     * Captures the detector's collaborators once, so later changes on the detector are not seen by
     * this worker; the worker starts active.
     */
    public LivenessDetectorWorker(LivenessDetector livenessDetector, String token) {
        super();
        setName("LivenessDetectorWorker");  // set the worker thread name
        this.livenessDetector = livenessDetector;

        this.handler = this.livenessDetector.getHandler();
        this.listener = this.livenessDetector.getLivenessResultListener();
        this.frameBuffer = this.livenessDetector.getFrameBuffer();
        this.sessionManager = this.livenessDetector.getSessionManagerSync();
        this.active = true;
        this.token = token;
        this.config = livenessDetector.getLivenessDetectorConfig();

        // A null token becomes an empty string, so the packaging call always receives a non-null
        // token.
        if (this.token == null)
            this.token = "";
    }

    /**
     * Calls b() on the buffer before setting active, so run() resumes passing frames to
     * processFrame; lastActionCode is not reset here.
     */
    public void restart() {
        frameBuffer.b();
        active = true;
    }

    @Override
    public void run() {
        while (frameBuffer != null && !isInterrupted()) {
            try {
                FrameData frameData = null;
                try {
                    frameData = frameBuffer.a();
                } catch (InterruptedException e) {
                    break;
                }

                // Frames taken while inactive, or before the static image config is set, are
                // consumed and discarded, not requeued.
                if (!active || FrameData.sImageConfigForVerify == null) {
                    continue;
                }

                if (frameData == null) {
                    continue;
                }

                processFrame(frameData);
            } catch (Exception e) {
                LogUtil.e(TAG, "Unexpected Exception at LivenessDetectorWorker::run", e);
            }
        }
        livenessDetector = null;
        listener = null;
        frameBuffer = null;
        sessionManager = null;
    }

    /**
     * This is the method that sends the data of one image to the native service. The detection will be finished here.
     * @param frameData Raw Image Data and its frameId
     */
    private void processFrame(FrameData frameData) {

        // Checked again here as well as in run(), so nothing is processed once a session has ended
        // on an earlier frame.
        if (!active) {
            return;
        }

        // 拿listener
        final LivenessStatusListenerIf currentListener = listener;

        // get sessionManager
        final com.cytalin.face.livenessdetectorsdk.nativecode.session_manager.b currentSessionManager = sessionManager;
        // With no session manager the frame is dropped without any callback.
        if (currentSessionManager == null) {
            return;
        }

        // 开始算法运算 获取算法返回值
        final String rawJson = currentSessionManager.a(
                frameData.data, FrameData.sImageConfigForVerify, frameData.frameId, frameData.capturedTime, 70,
                ApplicationParameters.SAVE_IMAGE
        );

        // 将每一帧输出到frameResult
        final com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype.b frameResult =
                new com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype.b();
        LogUtil.d(TAG, "LivenessFrameResult: " + rawJson);
        // If a(rawJson) reports a parse failure, the frame produces no callback at all.
        if (!frameResult.a(rawJson))

            // 解析失败
            return;

        // A nonzero return code is only logged; the frame is still reported.
        if (frameResult.a != 0)
            LogUtil.e(TAG, "AppendFrame Unexpected Return Value: " + frameResult.a);

        // summary current action
        final int actionCode = frameResult.e.get(frameResult.d);
        // The current action is element d of list e; for example, with e = [1, 3, 5] and d = 1 the
        // action is 3.
        currentActionCode = actionCode;
        // Progress is the last entry of f; for example, f = [100, 40] gives 40. An empty f throws,
        // and run() catches it.
        final int progress = frameResult.f.get(frameResult.f.size() - 1);
        final int status = frameResult.b;
        final int detail = frameResult.g;
        final ArrayList detailCodeList = frameResult.h;
        // The same faceInfo object is passed to every callback posted for this frame.
        final CytalinFaceInfo faceInfo = new CytalinFaceInfo();
        faceInfo.leftEye = frameResult.i;
        faceInfo.rightEye = frameResult.j;
        faceInfo.mouthCenter = frameResult.k;
        faceInfo.chin = frameResult.l;

        // *** handler callback ***
        // All callbacks go through the same handler, so for each frame the listener gets
        // onFrameDetected before any finish or action-change callback.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (currentListener != null) {
                    try {
                        currentListener.onFrameDetected(actionCode, progress, status,
                                detail, faceInfo, detailCodeList);
                    } catch (Exception e) { // all kinds of unexpected Exception
                        LogUtil.e(TAG, "Unexpected Exception", e);
                    }
                }
            }
        });

        // 会话结束（成功或失败）
        if (frameResult.b == 2 || frameResult.b == 3 || frameResult.b == 4) {

            LogUtil.i(TAG, "Session is Finished");
            // Status 2 means success and 3 or 4 mean failure. Clearing active stops further frames
            // until restart(), and the return at the end of this block skips the action-change
            // check and the lastActionCode update.
            active = false;

            // 如果成功了，就加密打包
            if (frameResult.b == 2) {

                final LivenessDetectionFrames finalLivenessDetectionFrames;

                // For action code 50, no package is built and onLivenessSuccess receives null
                // frames.
                if (actionCode != 50) {

                    // 加密打包部分
                    LogUtil.i(TAG, "Encrypt Package");

                    String encryptedData = null;

                    try {
                        // build json
                        final JSONObject imageJSON = new JSONObject();
                        final JSONObject silenceImageJSON = new JSONObject();
                        final JSONArray imageArr = new JSONArray();

                        // Each image from c() is encoded as a JPEG at quality 95 from its ARGB
                        // data and base64-encoded without line breaks; e() is called on each image
                        // after its data is read.
                        final c images = currentSessionManager.c();
                        for (int j = 0; j < images.b(); j ++) {
                            final int picWidth = images.a(j).b();
                            final int picHeight = images.a(j).c();
                            byte[] b = ImageUtil.convertARGBDataToJpegByteArray(
                                    images.a(j).d(), picWidth, picHeight, 95
                            );
                            images.a(j).e();
                            imageArr.put(Base64.encodeToString(b, Base64.NO_WRAP));
                        }
                        imageJSON.put("jpeg_list", imageArr);

                        // addFanpaiClsImage
                        final JSONArray silenceImageArr = new JSONArray();

                        // Requests fanapaiClsImageNumber images and indexes exactly that many,
                        // from 0 to count-1.
                        final c silenceImages = currentSessionManager.a(config.fanapaiClsImageNumber);
                        for (int i = 0; i < config.fanapaiClsImageNumber; i++) {
                            final int picWidth = silenceImages.a(i).b();
                            final int picHeight = silenceImages.a(i).c();
                            byte[] b = ImageUtil.convertARGBDataToJpegByteArray(
                                    silenceImages.a(i).d(), picWidth, picHeight, 95
                            );

                            silenceImages.a(i).e();
                            silenceImageArr.put(Base64.encodeToString(b, Base64.NO_WRAP));
                        }
                        silenceImageJSON.put("jpeg_list", silenceImageArr);

                        // Add client info
                        final String deviceInfo = buildClientInfo();

                        // 加密打包
                        encryptedData = currentSessionManager.a(
                                token, deviceInfo,
                                imageJSON.toString(), silenceImageJSON.toString(), 5
                        );

                        // When savePackage is set, the encrypted string's bytes are handed to a()
                        // with the name "package.package".
                        if (config.savePackage) {
                            currentSessionManager.a(
                                    encryptedData.getBytes(), "",
                                    "package.package"
                            );
                        }

                    } catch (JSONException e) {
                        // After a JSONException, encryptedData keeps whatever it held (null if
                        // packaging never ran), and success is still reported with that value.
                        LogUtil.e(TAG, "Failed to pack JPEG List Json", e);
                    }

                    finalLivenessDetectionFrames = new LivenessDetectionFrames(encryptedData);

                } else {
                    finalLivenessDetectionFrames = null;
                }

                // 给出回调
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.d(TAG, "[LivenessDetectorWorker] Will call onLivenessSuccess();");
                        if (currentListener != null) {
                            try {
                                currentListener.onLivenessSuccess(finalLivenessDetectionFrames, faceInfo);
                            } catch (Exception e) {
                                LogUtil.e(TAG, "Unexpected Exception", e);
                            }
                        }
                    }
                });

            } else {
                // Failure reports the raw status (3 or 4) with no frames.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.d(TAG, "[LivenessDetectorWorker] Will call onActionFail();"
                        );
                        if (currentListener != null) {
                            try {
                                currentListener.onLivenessFail(status, null);
                            } catch (Exception e) {
                                LogUtil.e(TAG, "Unexpected Exception", e);
                            }
                        }
                    }
                });
            }
            return;
        }

        // 动作切换时通知回调
        if (actionCode != lastActionCode || frameResult.c) {

            // On the very first action the old index stays 0 and the old values below are forced
            // to 0. Otherwise the previous action is taken as index d-1; for example, d = 2 gives
            // old action e[1] and old progress f[1].
            int lastSessionActionIndex = 0;
            if (lastActionCode != 0) {
                lastSessionActionIndex = frameResult.d - 1;
                if (lastSessionActionIndex < 0) {
                    // A d of 0 after an earlier action is logged as an impossible state.
                    LogUtil.wtf(TAG, "First Action should never be 'isActionChanged'.");
                }
            }

            // Calling onActionChange
            final int oldActionCode = lastActionCode == 0 ? 0 : frameResult.e.get(lastSessionActionIndex);
            final int oldProgress = lastActionCode == 0 ? 0 : frameResult.f.get(lastSessionActionIndex);

            final int newActionCode = frameResult.e.get(frameResult.d);
            final int newSessionActionIndex = frameResult.d;

            handler.post(new Runnable() {

                @Override
                public void run() {
                    LogUtil.d(TAG, "[LivenessDetectorWorker] Will call onActionChanged();");
                    if (currentListener != null) {

                        try {
                            currentListener.onActionChanged(
                                    oldActionCode, oldProgress,
                                    newActionCode, newSessionActionIndex,
                                    faceInfo
                            );
                        } catch (Exception e) {
                            LogUtil.e(TAG, "Unexpected Exception calling onActionChanged()", e);
                        }
                    }
                }
            });
        }

        // Reached only for frames that did not end the session.
        lastActionCode = actionCode;
    }

    // 以JSON格式封装客户端信息
    private String buildClientInfo() {
        // Builds a JSON object with "device" and "app" entries; if either lookup throws, the error
        // is logged and whatever was already added is returned.
        final JSONObject clientInfo = new JSONObject();
        try {
            clientInfo.put("device", CytalinDeviceInfoUtil.getDeviceInfo());
            clientInfo.put("app", com.cytalin.face.livenessdetectorsdk.livenessdetector.b.a.a());
        } catch (Exception e) {
            LogUtil.e(TAG, e.getLocalizedMessage());
        }
        LogUtil.i(TAG, clientInfo.toString());
        return clientInfo.toString();
    }

    /**
     * Written on the worker thread; callers on other threads read the last assigned value.
     */
    public int getCurrentActionCode() {
        return this.currentActionCode;
    }

    private static final String TAG = "LivenessDetectorWorker";
}
