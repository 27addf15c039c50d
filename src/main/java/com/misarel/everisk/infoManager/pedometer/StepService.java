/*
 * Base class for a sensor listener that keeps the latest step reading. register gets the
 * SensorManager from the context and removes any earlier registration of this listener. It then
 * lets the subclass register its sensor and set isAvailable, and returns that flag. Subclasses
 * pass readings to updatePedometer, which swaps in a fresh PedometerRecord.
 */
package com.misarel.everisk.infoManager.pedometer;

import android.content.Context;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import org.json.JSONObject;

public abstract class StepService implements SensorEventListener {
    public PedometerRecord currentPedometer = new PedometerRecord();
    public boolean isAvailable = false;

    public boolean register(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Unregistering first keeps repeated register calls from adding this listener twice.
        unregisterSensor(sensorManager);
        registerSensor(sensorManager);
        return this.isAvailable;
    }

    public void unregisterSensor(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        unregisterSensor(sensorManager);
    }

    private void unregisterSensor(SensorManager sensorManager) {
        try {
            // Any failure while unregistering is ignored, so register always goes on to
            // registerSensor.
            sensorManager.unregisterListener(this);
        } catch (Exception ex) {
        }
    }

    protected abstract void registerSensor(SensorManager sensorManager);

    protected void updatePedometer(float steps, long timeStamp) {
        // Building a new record and then swapping the reference means a reader never sees steps
        // from one reading paired with the timestamp of another.
        PedometerRecord pr = new PedometerRecord();
        // The cast truncates the float count toward zero, so 1234.0 becomes 1234.
        pr.steps = (long) steps;
        pr.timestamp = timeStamp;
        this.currentPedometer = pr;
    }

    // Converts a sensor timestamp (nanoseconds since boot) to wall-clock milliseconds
    public static long getTimestampFromSensorEvent(long timeNs) {
        // Current wall time minus time since boot gives the boot instant in milliseconds, and the
        // event offset is added to it; e.g. now 10,000,000 ms, elapsed 5,000 ms, event
        // 4,000,000,000 ns gives 9,995,000 + 4,000 = 9,999,000.
        return System.currentTimeMillis() - SystemClock.elapsedRealtime() + timeNs / 1000000L;
    }

    /**
     * Inner, non-static class, so each record is created through a StepService instance.
     */
    public class PedometerRecord {
        public long steps;
        public long timestamp;

        @Override
        public String toString() {
            // Serializes to a JSON object with "timestamp" and "steps"; a failed put is ignored
            // and leaves whatever fields were already added.
            JSONObject jo = new JSONObject();
            try {
                jo.put("timestamp", this.timestamp);
                jo.put("steps", this.steps);
            } catch (Exception ex) {
            }
            return jo.toString();
        }
    }
}
