/*
 * A mutable 2D float point with public fields, plus a copy constructor and a readable string form.
 */
package com.sensetime.faceapi;

public class CvPointF {
    public float x;
    public float y;
    
    public CvPointF() {
    }
    
    public CvPointF(float _x, float _y) {
        x = _x;
        y = _y;
    }
    
    /**
     * Copies the coordinates rather than sharing p, and throws NullPointerException if p is null.
     */
    public CvPointF(CvPointF p) {
        x = p.x;
        y = p.y;
    }
    
    @Override
    public String toString() {
        return "CvPointF(" + x + ", " + y + ")";
    }
}
