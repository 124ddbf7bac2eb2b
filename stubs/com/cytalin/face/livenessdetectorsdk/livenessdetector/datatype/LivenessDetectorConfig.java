/*
 * Stand-in for the action liveness SDK: session settings.
 */
package com.cytalin.face.livenessdetectorsdk.livenessdetector.datatype;

public class LivenessDetectorConfig {
    /** how many of the last face frames go into the package beside the action images */
    public int fanapaiClsImageNumber = 1;
    /** also write the package to a file */
    public boolean savePackage = false;
}
