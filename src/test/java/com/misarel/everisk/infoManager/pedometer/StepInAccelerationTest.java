/*
 * Registers SensorListener on a Robolectric context that has no sensors and expects an empty step
 * JSON. It then adds an accelerometer, registers again and sends eight readings carrying their
 * values on the z axis, with their times given in nanoseconds. The steps value must be 2, after
 * which the listener is unregistered.
 */
package com.misarel.everisk.infoManager.pedometer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.misarel.everisk.infoManager.SensorListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class StepInAccelerationTest {

	/**
	 * Without a step counter the pedometer counts accelerometer peaks, one per peak and none
	 * for a second peak within 250 ms; with no accelerometer either there is no pedometer.
	 */
	@Test
	public void accelerometerPeaksCountAsSteps() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		SensorListener listener = new SensorListener();
		listener.register(context);
		assertEquals("{}", listener.getStep());

		ShadowSensorManager sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors.addSensor(accelerometer);
		listener.register(context);
		// The times below are in milliseconds and are multiplied by 1,000,000, because SensorEvent
		// timestamps are in nanoseconds.
		long ms = 1000000L;
		// Peaks of 13 fall at 300, 450 and 900 ms. The peak at 450 comes 150 ms after the one at
		// 300, inside the 250 ms window, so only 300 and 900 count, which gives 2 steps.
		float[][] walk = {{9.8f}, {13f}, {9f}, {13f}, {9f}, {9.8f}, {13f}, {9f}};
		long[] at = {100, 300, 400, 450, 500, 700, 900, 1000};
		for (int i = 0; i < walk.length; i++) {
			// x and y stay 0, so only z carries the reading.
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setValues(new float[] {0f, 0f, walk[i][0]}).setTimestamp(at[i] * ms).build());
		}
		assertEquals(2, new JSONObject(listener.getStep()).getLong("steps"));
		listener.unregister(context);
	}
}
