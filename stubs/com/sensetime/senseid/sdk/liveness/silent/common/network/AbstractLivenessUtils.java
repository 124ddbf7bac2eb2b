/*
 * Stand-in for the silent liveness SDK: the liveness cloud's two checks.
 */
package com.sensetime.senseid.sdk.liveness.silent.common.network;

import com.sensetime.senseid.sdk.liveness.silent.common.type.AbstractContentType;

public abstract class AbstractLivenessUtils {
    protected volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    /**
     * Registers the detection's content; the answer's data carries its liveness id.
     */
    public abstract void checkLivenessIdSync(HttpListener listener, String apiKey, String apiSecret,
                                             String networkType, String sdkVersion, String contentJson,
                                             AbstractContentType contentType);

    /**
     * Judges the registered content; the answer's data carries its hackness_score.
     */
    public abstract void checkAntihackSync(HttpListener listener, String apiKey, String apiSecret,
                                           String networkType, String sdkVersion, String antihackJson,
                                           AbstractContentType contentType);
}
