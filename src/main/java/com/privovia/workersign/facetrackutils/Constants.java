/*
 * Shared config key and the fixed 640x480 preview size that CameraProxy uses to size frame
 * buffers.
 */
package com.privovia.workersign.facetrackutils;

public interface Constants {
	public static final String CONFIG_FLAG_KEY = "track_config";

	public static final int PREVIEW_WIDTH = 640;
	public static final int PREVIEW_HEIGHT = 480;

}
