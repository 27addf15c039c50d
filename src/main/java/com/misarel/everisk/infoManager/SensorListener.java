package com.misarel.everisk.infoManager;

import android.content.Context;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.misarel.everisk.infoManager.pedometer.StepInAcceleration;
import com.misarel.everisk.infoManager.pedometer.StepInPedometer;
import com.misarel.everisk.infoManager.pedometer.StepService;

import java.util.List;

/**
 * The event callbacks are empty; counting happens in the StepService chosen by register.
 */
public class SensorListener implements SensorEventListener {
    private StepService stepService = null;

    @Override
    public void onSensorChanged(SensorEvent event) {
    }

    @Override
    public void onAccuracyChanged(android.hardware.Sensor sensor, int accuracy) {

    }

    public String getStep() {
        return stepService == null ? "{}" : stepService.currentPedometer.toString();
    }

    public void register(Context context) {
        // Drops any earlier service first so repeated calls don't leave a sensor registered.
        unregister(context);
        stepService = new StepInPedometer();//Collect pedometer data
        // Prefers the pedometer sensor and falls back to counting from the accelerometer. If
        // neither registers, stepService stays null and getStep returns "{}".
        boolean isAvailable = stepService.register(context);// Check whether a pedometer sensor is available
        if (!isAvailable) {
            stepService = new StepInAcceleration();// With the accelerometer compute step
            if (!stepService.register(context)) {
                stepService = null;
            }
        }
    }

    public void unregister(Context context) {
        if (stepService != null) {
            stepService.unregisterSensor(context);
            stepService = null;
        }
    }

    /**
     * Sensor names joined with "|", e.g. "Accelerometer|Gyroscope", or "" for an empty list.
     * Duplicate names are kept.
     */
    public static String getSensors(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        List<android.hardware.Sensor> sensors = sensorManager.getSensorList(android.hardware.Sensor.TYPE_ALL);
        StringBuilder stringBuilder = new StringBuilder();
        for (android.hardware.Sensor sensor : sensors) {
            stringBuilder.append("|" + sensor.getName());
        }
        String names = stringBuilder.toString();
        if (!names.isEmpty()) {
            names = names.substring(1);
        }
        return names;
    }
}
