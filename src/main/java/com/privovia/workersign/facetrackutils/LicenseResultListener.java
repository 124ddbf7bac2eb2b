/*
 * Callback pair reporting whether license setup failed with a message or succeeded.
 */
package com.privovia.workersign.facetrackutils;

public interface LicenseResultListener {
    public void onLicenseInitFailed(String errorMsg);
    public void onLicenseInitSuccess();
}
