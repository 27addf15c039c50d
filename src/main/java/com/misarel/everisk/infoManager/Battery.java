package com.misarel.everisk.infoManager;

import android.content.Context;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Process-wide holder of the single battery receiver. startTrack and stopTrack should be paired,
 * using a context that can register and unregister it.
 */
public class Battery {
    private static final Battery ourInstance = new Battery();
    public BatteryChangedReceiver receiver = null;

    private Battery() {
    }

    public static Battery getInstance() {
        return ourInstance;
    }

    /**
     * Repeated calls add nothing while a receiver exists.
     */
    public void startTrack(Context context) {
        if (receiver == null) {
            receiver = new BatteryChangedReceiver();
            receiver.register(context);
        }
    }

    public void stopTrack(Context context) {
        if (receiver != null) {
            receiver.unregister(context);
            receiver = null;
        }
    }

    /**
     * Gives "level/scale", e.g. "57/100", or "-1/-1" before the first broadcast. With no receiver,
     * the exception is caught and the object comes back without a "battery" key.
     */
    public JSONObject toJson() {
        JSONObject data = null;
        try {
            data = new JSONObject();
            data.put("battery",
                    String.format(Locale.US, "%d/%d", receiver.getLevel(), receiver.getScale()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    @Override
    public String toString() {
        // Throws when tracking is not started, since receiver is then null.
        return String.format(Locale.US, "%d/%d", receiver.getLevel(), receiver.getScale());
    }
}
