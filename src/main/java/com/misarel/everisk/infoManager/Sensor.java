package com.misarel.everisk.infoManager;

import android.content.Context;

import com.misarel.everisk.util.EveriskLog;

import org.json.JSONObject;

/**
 * Holds the single step-tracking listener. pedometer returns "" until startTrack runs.
 */
public class Sensor {
    private static final Sensor ourInstance = new Sensor();
    private SensorListener listener = null;

    private Sensor() {
    }

    public static Sensor getInstance() {
        return ourInstance;
    }

    public void startTrack(Context context) {
        if (listener == null) {
            listener = new SensorListener();
            listener.register(context);
        }
    }

    public void stopTrack(Context context) {
        if (listener != null) {
            listener.unregister(context);
            listener = null;
        }
    }

    public JSONObject toJson(Context context) {
        JSONObject data = new JSONObject();
        try {
            String value = SensorListener.getSensors(context);
            // Maps the literal text "null" to "N/A". An empty sensor list arrives as "".
            if (value.equals("null")) {
                value = "N/A";
            }

            data.put("sensor", value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Gives "" when not tracking and "{}" when no step source registered. Otherwise it gives the
     * step service's current reading as text.
     */
    public String pedometer() {
        String pedometerData = "";
        try {
            if (listener != null) {
                pedometerData = listener.getStep();
            }
        } catch (Exception e) {
            EveriskLog.e(e);
        }

        return pedometerData;
    }
}
