/*
 * Stand-in for the face library's rectangle type.
 */
package com.sensetime.faceapi;

public class CvRect {
    public int left;
    public int top;
    public int right;
    public int bottom;

    @Override
    public String toString() {
        return "CvRect(" + left + ", " + top + ", " + right + ", " + bottom + ")";
    }
}
