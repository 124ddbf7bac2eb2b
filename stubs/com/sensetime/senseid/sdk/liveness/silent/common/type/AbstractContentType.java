/*
 * Stand-in for the silent liveness SDK: what a request to the liveness cloud carries.
 */
package com.sensetime.senseid.sdk.liveness.silent.common.type;

public abstract class AbstractContentType {
}
