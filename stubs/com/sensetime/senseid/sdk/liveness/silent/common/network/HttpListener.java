/*
 * Stand-in for the silent liveness SDK: receives the answer of a liveness cloud request.
 */
package com.sensetime.senseid.sdk.liveness.silent.common.network;

public interface HttpListener {
    void onFinished(HttpResult httpResult);
}
