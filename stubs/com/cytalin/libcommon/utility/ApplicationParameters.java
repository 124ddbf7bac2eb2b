/*
 * Stand-in for the action liveness SDK: its switches.
 */
package com.cytalin.libcommon.utility;

public class ApplicationParameters {
    /** keep the frames' images in the session engine */
    public static boolean SAVE_IMAGE = true;
}
