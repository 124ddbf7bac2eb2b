/*
 * Stand-in for the silent liveness SDK: which parts of the face are covered; the stand-in engine reports none.
 */
package com.sensetime.senseid.sdk.liveness.silent;

public final class FaceOcclusion {
}
