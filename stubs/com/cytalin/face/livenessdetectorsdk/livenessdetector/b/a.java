/*
 * Stand-in for the action liveness SDK: the host app's description for the package.
 */
package com.cytalin.face.livenessdetectorsdk.livenessdetector.b;

public class a {
    public static String a() {
        return "{\"sdk\":\"liveness-standin\"}";
    }
}
