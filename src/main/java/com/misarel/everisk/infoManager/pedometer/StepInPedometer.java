/*
 * Step-counter form of StepService: it registers for the hardware step-counter sensor when the
 * device has one, and it stores every reading as the current pedometer record.
 */
package com.misarel.everisk.infoManager.pedometer;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

public class StepInPedometer extends StepService {
    private static final String TAG = StepInPedometer.class.getSimpleName();

    @Override
    protected void registerSensor(SensorManager sensorManager) {
        Sensor stepCounter = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        if (stepCounter != null) {
            sensorManager.registerListener(this, stepCounter,
                    SensorManager.SENSOR_DELAY_NORMAL);
            // isAvailable is what register returns, so callers learn whether a step counter
            // exists.
            isAvailable = true;
        } else {
            isAvailable = false;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // For a step-counter sensor, values[0] holds the cumulative step count since the last
        // reboot, not the steps since registration.
        float liveStep = event.values[0];
        updatePedometer(liveStep, getTimestampFromSensorEvent(event.timestamp));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
