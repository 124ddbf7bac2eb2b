package com.sensetime.faceapi;

/**
 * Both methods return the raw CvResult code and never throw, so callers must check the value
 * themselves.
 */
public class CvFaceLicense {
    /**
     * Use this interface to initialize the license
     *  
     * @param licensePath: sdk's license directory.
     * @param licenseName: license name.
     */
    public static int initPublicLicense(String licensePath, String licenseName) {
        return CvFaceLibrary.initPublicLicense(licensePath, licenseName);
    }
    
    public static int initPrivateLicense(String licensePath, int appID, String licenseName) {
        return CvFaceLibrary.initPrivateLicense(licensePath, appID, licenseName);
    }
}
