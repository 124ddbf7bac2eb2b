/*
 * Runs the online half of silent liveness checking: after local detection hands over a
 * DetectResult, it uploads content JSON, reads a liveness id from the reply, posts anti-hack JSON
 * and reports pass or failure to the listener. init must succeed first, because it stores the API
 * key, secret, application context and listener that later requests and callbacks use. Each notify
 * method reads mLivenessListener into a local and skips the call when it is null, so callbacks
 * that arrive after releaseReferences clears it are dropped. mHttpUtils holds the current HTTP
 * helper, and stopDetection and releaseReferences cancel it.
 */
package com.sensetime.senseid.sdk.liveness.silent;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;

import com.sensetime.senseid.sdk.liveness.silent.common.network.AbstractLivenessUtils;
import com.sensetime.senseid.sdk.liveness.silent.common.network.HttpListener;
import com.sensetime.senseid.sdk.liveness.silent.common.network.HttpResult;
import com.sensetime.senseid.sdk.liveness.silent.common.type.AbstractContentType;
import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode;
import com.sensetime.senseid.sdk.liveness.silent.common.util.JsonparseUtil;

import java.util.List;

/**
 * 在线活体检测实现类
 */
final class OnlineSilentLivenessLibrary extends AbstractSilentLivenessLibrary {
    private Context mApplicationContext;
    private OnLivenessListener mLivenessListener = null;
    private AbstractLivenessUtils mHttpUtils = null;

    /**
     * Checks run in order: a null listener returns false with no callback since there is nobody to
     * tell; an empty key or secret reports STID_E_API_KEY_INVALID; a null context reports
     * STID_E_INVALID_ARGUMENTS. Every failure passes null data and -1 as the HTTP status.
     */
    final boolean init(final Context context, final String apiKey, final String apiSecret, final String cacheDir, final String channelNo, final String customId, final String lang, final String licenseFileName, final OnLivenessListener livenessListener) {
        if (null == livenessListener) {
            return false;
        }
        ResultCode resultCode = ResultCode.OK;
        if (TextUtils.isEmpty(apiKey) || TextUtils.isEmpty(apiSecret)) {
            resultCode = ResultCode.STID_E_API_KEY_INVALID;
            livenessListener.onFailure(resultCode, null, null, null, null, -1);
            return false;
        }

        if (null == context) {
            livenessListener.onFailure(ResultCode.STID_E_INVALID_ARGUMENTS, null, null, null, null, -1);
            return false;
        }

        // Keeps the application context so the stored reference is not tied to an Activity's
        // lifetime; it is used later to build the content JSON.
        mApplicationContext = context.getApplicationContext();
        mApiKey = apiKey;
        mApiSecret = apiSecret;
        mLivenessListener = livenessListener;

        // 初始化
        resultCode = init(context, cacheDir, null, channelNo, customId, lang, licenseFileName);
        // The key, secret and listener are already stored at this point, whichever way the
        // base-class init turns out.
        if (ResultCode.OK == resultCode) {
            livenessListener.onInitialized();
            return true;
        } else { // 初始化失败
            livenessListener.onFailure(resultCode, null, null, null, null, -1);
            return false;
        }
    }

    @Override
    protected final void cancel() {
        // 释放引用
        release();
    }

    @Override
    protected final void onNetworkFinished(final HttpResult httpResult, final AbstractContentType contentType) {
        // 此处虚函数不需要回调，需要回调的地方都已经在其它位置进行，参见 onAntiHack()
    }

    @Override
    protected final void notifyError(final ResultCode resultCode) {
        // -1 marks that no HTTP response was involved in this error.
        notifyFailure(resultCode, null, null, null, null, -1);
    }

    @Override
    protected final void notifyNetworkBegin() {
        // Copied into a local so that a concurrent release nulling the field between the check and
        // the call can't cause a NullPointerException.
        OnLivenessListener listener = mLivenessListener;
        if (null != listener) {
            listener.onOnlineCheckBegin();
        }
    }

    protected final void onAntiHack(final byte[] protobuf, final double isHack, final AbstractContentType contentType, final String requestId, final int httpStatusCode) {
        // The cast holds for the calls shown, because processDetectResult passes the DetectResult
        // itself as the contentType.
        DetectResult detectResult = (DetectResult) contentType;

        // 是攻击: hackness_score is the likelihood of an attack; 0.5 or more, or no score, is one
        if (Double.compare(isHack, 0.5) >= 0) {
            // Double.compare orders NaN above every other value, so a NaN score also lands here.
            // For example, 0.5 gives failure and 0.49 gives success.
            notifyFailure(ResultCode.STID_E_HACK, protobuf, detectResult.images, detectResult.faceRects, requestId, httpStatusCode);
        } else { // 不是攻击
            notifySuccess(protobuf, detectResult.images, detectResult.faceRects, requestId, httpStatusCode);
        }
    }

    protected final void notifyStatusUpdate(final int detectStatus, final FaceOcclusion faceOcclusion, final int brightness) {
        OnLivenessListener listener = mLivenessListener;
        if (null != listener) {
            listener.onFaceStatusChanged(detectStatus, faceOcclusion, brightness);
        }
    }

    @Override
    protected final void onStatusUpdate(final int detectStatus, final FaceOcclusion faceOcclusion, final int brightness) {
        notifyStatusUpdate(detectStatus, faceOcclusion, brightness);
    }

    protected final void notifyFailure(final ResultCode resultCode, final byte[] protobuf, final List<byte[]> images, final List<Rect> faceRects, final String requestId, final int httpStatusCode) {
        OnLivenessListener listener = mLivenessListener;
        if (null != listener) {
            listener.onFailure(resultCode, protobuf, images, faceRects, requestId, httpStatusCode);
        }
    }

    protected final void notifySuccess(final byte[] protobuf, final List<byte[]> images, final List<Rect> faceRects, final String requestId, final int httpStatusCode) {
        OnLivenessListener listener = mLivenessListener;
        if (null != listener) {
            listener.onSuccess(protobuf, images, faceRects, requestId, httpStatusCode);
        }
    }

    @Override
    protected final void releaseReferences() {
        // After this, every notify method becomes a no-op, so late HTTP callbacks reach nobody.
        mLivenessListener = null;

        // 释放 HTTP 工具类
        if (null != mHttpUtils) {
            // Cancels any request still in flight before the helper reference is dropped.
            mHttpUtils.cancel();
            mHttpUtils = null;
        }
    }

    @Override
    final boolean stopDetection() {
        // The network chain is cancelled before the base class stops local detection.
        if (null != mHttpUtils) {
            mHttpUtils.cancel();
            mHttpUtils = null;
        }

        return super.stopDetection();
    }

    @Override
    protected final void processDetectResult(final DetectResult detectResult, final long costTime) {
        // onOnlineCheckBegin fires before any request is sent.
        notifyNetworkBegin();
        // A fresh helper is kept in the field so stopDetection can cancel it. The status code sent
        // in the content JSON is 2 when a positive timeout was exceeded (for example, 12000 ms
        // spent with a 10000 ms timeout), otherwise 1 if detection passed and 3 if not; a timeout
        // of 0 disables case 2.
        mHttpUtils = (AbstractLivenessUtils)getHttpUtils();

        // 上传照片 json
        String contentJsonString = detectResult.generateContentJson(
                mApplicationContext,
                costTime,
                (costTime > mDetectTimeout && mDetectTimeout > 0) ? 2 : (detectResult.passed ? 1 : 3),
                "2.0.0.1"
        ).toString();

        HttpListener httpListener = new HttpListener() {
            @Override
            public void onFinished(final HttpResult httpResult) {
                // 上传照片返回
                ResultCode resultCode = httpResult.getResultCode();
                int httpStatusCode = httpResult.getHttpStatusCode();

                // An upload failure is reported with a null request id and no anti-hack request is
                // made.
                if (!ResultCode.OK.equals(resultCode)) {
                    notifyFailure(resultCode, detectResult.protobuf, detectResult.images, detectResult.faceRects, null, httpStatusCode);
                } else {
                    String livenessId = JsonparseUtil.optString(httpResult.getResultData(), "id");
                    // A successful reply without an id counts as STID_E_SERVER_ACCESS, and the
                    // x-request-id header is passed along for tracing.
                    if (TextUtils.isEmpty(livenessId)) {
                        notifyFailure(ResultCode.STID_E_SERVER_ACCESS, detectResult.protobuf, detectResult.images, detectResult.faceRects, httpResult.getHeaderField("x-request-id"), httpStatusCode);
                        return;
                    }

                    // 准备防攻击判断 json 数据
                    String antiHackJsonString = detectResult.generateAntihackJson(livenessId, true).toString();

                    HttpListener httpListener = new HttpListener() {
                        @Override
                        public void onFinished(final HttpResult httpResult) {
                            // 防攻击判断返回
                            String requestId = httpResult.getHeaderField("x-request-id");
                            if (!ResultCode.OK.equals(httpResult.getResultCode())) {
                                notifyFailure(httpResult.getResultCode(), detectResult.protobuf, detectResult.images, detectResult.faceRects, requestId, httpResult.getHttpStatusCode());
                                return;
                            }

                            // 读取防攻击结果
                            double isHack = JsonparseUtil.optDouble(httpResult.getResultData(), "hackness_score");
                            // The final pass or failure decision against the 0.5 threshold is made
                            // in onAntiHack.
                            onAntiHack(detectResult.protobuf, isHack, detectResult, requestId, httpResult.getHttpStatusCode());
                        }
                    };

                    // Nested in the first callback so that the anti-hack request goes out only
                    // once a liveness id exists; it reuses the same helper and credentials.
                    mHttpUtils.checkAntihackSync(httpListener, mApiKey, mApiSecret, getNetworkType(), "2.0.0.1", antiHackJsonString, detectResult);
                }
            }
        };

        // Starts the chain; every outcome is reported later through the listener callbacks above.
        mHttpUtils.checkLivenessIdSync(httpListener, mApiKey, mApiSecret, getNetworkType(), "2.0.0.1", contentJsonString, detectResult);
    }

    @Override
    protected final void setDetectTimeout(final int timeoutSeconds) {
        // A negative value is reported through the listener, not thrown. For example, 5 seconds is
        // stored as 5000 ms, and 0 is stored as 0, which turns off the timeout status in
        // processDetectResult.
        if (timeoutSeconds < 0) {
            notifyError(ResultCode.STID_E_INVALID_ARGUMENTS);
        } else {
            mDetectTimeout = 1000 * timeoutSeconds;
        }
    }

    @Override
    protected final boolean setFaceDistanceRate(final float min, final float max) {
        // The base class validates the range; a rejected pair is both reported to the listener and
        // returned as false.
        boolean result = super.setFaceDistanceRate(min, max);
        if (!result) {
            notifyError(ResultCode.STID_E_INVALID_ARGUMENTS);
        }

        return result;
    }
}
