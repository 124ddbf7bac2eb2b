package com.privovia.workersign.global;

/**
 * The server addresses, as one setting. The defaults are the production addresses; a run
 * against another server points them all at it with setServer.
 */
public class GlobalContants {
    /**
     * Base of the attendance API, reached over https.
     */
    public static String WEB_API = "https://sign-api.example/webapi/";
    /**
     * Base of the app API, reached over https.
     */
    public static String APP_WEB_API = "https://app-api.example/webapi/";
    /**
     * Base of the worker photos; a photo is this, "/" and its idImage.
     */
    public static String ALIPY_IMAGE_URL = "https://sign-api.example/webapi/image";

    /**
     * Points every address at one server, given as scheme, host and port (http://host:port).
     */
    public static void setServer(String origin) {
        WEB_API = origin + "/webapi/";
        APP_WEB_API = origin + "/webapi/";
        ALIPY_IMAGE_URL = origin + "/webapi/image";
    }
}
