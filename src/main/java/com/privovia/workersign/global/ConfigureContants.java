package com.privovia.workersign.global;

/**
 * Values set once at start-up and sent with every request.
 */
public class ConfigureContants {
    /**
     * The app's version name; MainActivity sets it from the package info.
     */
    public static String VERSION_NAME = "";
}
