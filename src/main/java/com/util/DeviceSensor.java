/*
 * Tracks the accelerometer for the rest of the program. setSensorEnabled records whether readings
 * are wanted and at once registers or unregisters the listener. onResume re-registers only when
 * enabled and a sensor exists, and onPause always unregisters, so a host lifecycle can call both
 * freely. Each event overwrites the stored x and y, which the getters return; before the first
 * reading both are 0.
 */
package com.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reads the device's accelerometer. It listens only while enabled and not paused, and keeps the
 * x and y values of the latest reading.
 */
public class DeviceSensor implements SensorEventListener {
    private final SensorManager mSensorManager;
    private final Sensor mAccelerometer;
    private boolean mEnabled;
    private float mX;
    private float mY;

    public DeviceSensor(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor gives null on a device with no accelerometer, which isSensorAvailable
        // reports and onResume checks before registering.
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    public boolean isSensorAvailable() {
        return mAccelerometer != null;
    }

    /**
     * Disabling unregisters at once, and later onResume calls stay silent until this is called
     * with true again.
     */
    public void setSensorEnabled(boolean enabled) {
        mEnabled = enabled;
        if (enabled) {
            onResume();
        } else {
            onPause();
        }
    }

    public void onResume() {
        if (mEnabled && mAccelerometer != null) {
            mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void onPause() {
        mSensorManager.unregisterListener(this);
    }

    public float getRotationX() {
        return mX;
    }

    public float getRotationY() {
        return mY;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The accelerometer reports acceleration along x, y and z; the z value in values[2] is
        // dropped, so a reading of {1.5, -2.5, 9.8} leaves 1.5 and -2.5.
        mX = event.values[0];
        mY = event.values[1];
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
