/*
 * Collects gyroscope readings. getData registers the shared instance as a sensor listener at
 * normal delay. Each event appends its three axis values, as a string triple, to a static buffer
 * guarded by lock. allData hands over that buffer and unregisters the listener, so getData must be
 * called again to resume sampling.
 */
package com.misarel.everisk.checkers.gyroscope.impl;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.misarel.everisk.Agent;
import com.misarel.everisk.util.EveriskLog;

import org.json.JSONArray;

public class GyroscopeData implements SensorEventListener {
	private SensorManager sm;
	private Sensor sensorTLY;

	private double x;
	private double y;
	private double z;
	private static GyroscopeData singleton;
	private static final Object lock = new Object();
	static JSONArray allGyroscope = new JSONArray();

	/**
	 * The instance is created lazily, and the constructor reads Agent.getContext(), so a context
	 * must exist before the first call.
	 */
	public static synchronized GyroscopeData getInstance() {
		synchronized (lock) {
			if (singleton != null)
				return singleton;
			EveriskLog.i("GyroscopeData--==--init");
			return singleton = new GyroscopeData();
		}
	}
	public static boolean hasGyroscope(){
		boolean hasSystemFeature=false;
		boolean hasGyroscope=false;
		Context context=Agent.getContext();
		if(context!=null){
			hasSystemFeature=context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE);

			SensorManager sm=(SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
			if(sm!=null){
				Sensor gyroscope=sm.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
				if(gyroscope!=null){
					hasGyroscope=true;
				}
			}
		}
		// True only when both the package feature flag and a default gyroscope sensor are present.
		return (hasSystemFeature&&hasGyroscope);
	}
	private GyroscopeData() {
		sm = (SensorManager) Agent.getContext().getSystemService(Context.SENSOR_SERVICE);
		sensorTLY = sm.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
	}

	public JSONArray allData(){
		JSONArray returnArray=new JSONArray();
		synchronized (lock) {
			// Swapping in a new array instead of copying means events arriving after the lock is
			// released go into the next batch.
			returnArray=allGyroscope;
			allGyroscope=new JSONArray();
		}
		sm.unregisterListener(this);
		return returnArray;
	}
	public void getData() {
		sm.registerListener(this, sensorTLY,SensorManager.SENSOR_DELAY_NORMAL);

	}
	public void onDestroy() {
		sm.unregisterListener(this);
	}
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
			x = event.values[0];
			y = event.values[1];
			z = event.values[2];
			JSONArray jsonArray=new JSONArray();
			// Values are stored as strings, so 0.25 becomes "0.25".
			jsonArray.put(String.valueOf(x));
			jsonArray.put(String.valueOf(y));
			jsonArray.put(String.valueOf(z));
			synchronized (lock) {
				allGyroscope.put(jsonArray);
			}
		}
	}
}
