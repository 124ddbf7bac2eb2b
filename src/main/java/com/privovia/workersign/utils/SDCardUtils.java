package com.privovia.workersign.utils;

import java.io.File;

public class SDCardUtils {

    /**
     * Deletes the file at path; false when there is none.
     */
    public static boolean deleteFile(String path) {
        return isFileExists(path) && new File(path).delete();
    }

    public static boolean isFileExists(String path) {
        return path != null && !path.isEmpty() && new File(path).isFile();
    }
}
