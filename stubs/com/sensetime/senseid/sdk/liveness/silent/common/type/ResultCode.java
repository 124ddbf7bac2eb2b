/*
 * Stand-in for the silent liveness SDK: its result codes.
 */
package com.sensetime.senseid.sdk.liveness.silent.common.type;

public enum ResultCode {
    OK,
    STID_E_API_KEY_INVALID,
    STID_E_INVALID_ARGUMENTS,
    STID_E_HACK,
    STID_E_SERVER_ACCESS
}
