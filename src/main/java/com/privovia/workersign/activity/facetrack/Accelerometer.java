/*
 * Turns accelerometer readings into one of four device directions, held in a static field that
 * getDirection reads from anywhere. start registers this listener at normal delay and stop
 * unregisters it; between the two calls each sensor event may update the direction.
 */
package com.privovia.workersign.activity.facetrack;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reads the device's direction from the accelerometer: 0 turned left (landscape, x up), 1
 * upright portrait, 2 turned right, 3 upside down. While the device lies flat the last direction
 * stays.
 */
public class Accelerometer implements SensorEventListener {
    /**
     * Static, so every instance writes the same value and it outlives stop; it reads 1 until a
     * tilted reading arrives.
     */
    private static int direction = 1;
    private final SensorManager sensorManager;

    public Accelerometer(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void start() {
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    public static int getDirection() {
        return direction;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        // Both axes within 3 of zero means gravity lies mostly on z (the device is flat), so the
        // last direction is kept.
        if (Math.abs(x) <= 3 && Math.abs(y) <= 3) {
            return;
        }
        // The larger axis decides: x=8, y=2 gives 0; x=1, y=-9 gives 3.
        if (Math.abs(x) > Math.abs(y)) {
            direction = x > 0 ? 0 : 2;
        } else {
            direction = y > 0 ? 1 : 3;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
