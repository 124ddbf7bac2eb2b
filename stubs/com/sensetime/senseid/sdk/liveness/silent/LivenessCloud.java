/*
 * Stand-in for the silent liveness SDK: the liveness cloud, a plain stand-in that judges the detection's images
 * on this device: a liveness id for images that decode, and a hackness_score (likelihood of an
 * attack) of 0.0 when every image shows a face by the convention of
 * com.privovia.workersign.stubs.Faces, else 1.0.
 */
package com.sensetime.senseid.sdk.liveness.silent;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.privovia.workersign.stubs.Faces;
import com.sensetime.senseid.sdk.liveness.silent.common.network.AbstractLivenessUtils;
import com.sensetime.senseid.sdk.liveness.silent.common.network.HttpListener;
import com.sensetime.senseid.sdk.liveness.silent.common.network.HttpResult;
import com.sensetime.senseid.sdk.liveness.silent.common.type.AbstractContentType;
import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode;

import java.util.Collections;
import java.util.UUID;

final class LivenessCloud extends AbstractLivenessUtils {

    /**
     * The key, secret, network type and content JSON are ignored, so any key gets a liveness id as
     * long as the images decode, where the real cloud service authenticates the request with the
     * key and secret.
     */
    @Override
    public void checkLivenessIdSync(HttpListener listener, String apiKey, String apiSecret, String networkType,
                                    String sdkVersion, String contentJson, AbstractContentType contentType) {
        boolean decodes = !((DetectResult) contentType).images.isEmpty();
        for (byte[] image : ((DetectResult) contentType).images) {
            decodes &= BitmapFactory.decodeByteArray(image, 0, image.length) != null;
        }
        answer(listener, decodes ? ResultCode.OK : ResultCode.STID_E_SERVER_ACCESS, decodes ? 200 : 400,
                decodes ? "{\"id\":\"" + UUID.randomUUID() + "\"}" : "{}");
    }

    @Override
    public void checkAntihackSync(HttpListener listener, String apiKey, String apiSecret, String networkType,
                                  String sdkVersion, String antihackJson, AbstractContentType contentType) {
        boolean faces = true;
        for (byte[] image : ((DetectResult) contentType).images) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            faces &= Faces.findFaceArgb(pixels, bitmap.getWidth(), bitmap.getHeight()) != null;
        }
        answer(listener, ResultCode.OK, 200, "{\"hackness_score\":" + (faces ? 0.0 : 1.0) + "}");
    }

    private void answer(HttpListener listener, ResultCode code, int status, String data) {
        if (!cancelled) {
            listener.onFinished(new HttpResult(code, status, data,
                    Collections.singletonMap("x-request-id", UUID.randomUUID().toString())));
        }
    }
}
