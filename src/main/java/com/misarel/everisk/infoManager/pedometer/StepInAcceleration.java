package com.misarel.everisk.infoManager.pedometer;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

/**
 * Counts steps from the accelerometer where the device has no step counter: a step is a peak of
 * the acceleration's magnitude above STEP_THRESHOLD, counted once until the magnitude falls back
 * under RESET_THRESHOLD, and at most one per MIN_STEP_INTERVAL_NS. Unlike the step counter, the
 * count starts at registration.
 */
public class StepInAcceleration extends StepService {
    // m/s², gravity alone gives about 9.8
    private static final float STEP_THRESHOLD = 11.5f;
    private static final float RESET_THRESHOLD = 9.5f;
    private static final long MIN_STEP_INTERVAL_NS = 250000000L;

    private long steps = 0;
    private boolean inPeak = false;
    private long lastStepNs = 0;

    @Override
    protected void registerSensor(SensorManager sensorManager) {
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
            isAvailable = true;
        } else {
            isAvailable = false;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        double magnitude = Math.sqrt(x * x + y * y + z * z);
        if (magnitude > STEP_THRESHOLD) {
            if (!inPeak && (lastStepNs == 0 || event.timestamp - lastStepNs >= MIN_STEP_INTERVAL_NS)) {
                steps++;
                lastStepNs = event.timestamp;
                updatePedometer(steps, getTimestampFromSensorEvent(event.timestamp));
            }
            inPeak = true;
        } else if (magnitude < RESET_THRESHOLD) {
            inPeak = false;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
