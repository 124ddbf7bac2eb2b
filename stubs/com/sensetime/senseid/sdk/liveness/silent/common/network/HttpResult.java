/*
 * Stand-in for the silent liveness SDK: the answer of a liveness cloud request.
 */
package com.sensetime.senseid.sdk.liveness.silent.common.network;

import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode;

import java.util.Map;

public final class HttpResult {
    private final ResultCode resultCode;
    private final int httpStatusCode;
    private final String resultData;
    private final Map<String, String> headers;

    public HttpResult(ResultCode resultCode, int httpStatusCode, String resultData, Map<String, String> headers) {
        this.resultCode = resultCode;
        this.httpStatusCode = httpStatusCode;
        this.resultData = resultData;
        this.headers = headers;
    }

    public ResultCode getResultCode() {
        return resultCode;
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    public String getResultData() {
        return resultData;
    }

    public String getHeaderField(String name) {
        return headers.get(name);
    }
}
