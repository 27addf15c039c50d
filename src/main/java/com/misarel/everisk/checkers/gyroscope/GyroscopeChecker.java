/*
 * Collects gyroscope readings once: when the device reports a gyroscope, sampling starts through
 * the shared GyroscopeData instance, and a timer fires thirty seconds later to drain the buffered
 * readings and upload them under "gyroscope".
 */
package com.misarel.everisk.checkers.gyroscope;

import com.misarel.everisk.checkers.OneTimeChecker;
import com.misarel.everisk.checkers.gyroscope.impl.GyroscopeData;
import com.misarel.everisk.util.EveriskLog;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GyroscopeChecker extends OneTimeChecker{
	Timer timer;
	public GyroscopeChecker(){
		super("gyroscope");
	}
	@Override
	public void check() {
		EveriskLog.i("gyroscope checker start");
		if(!GyroscopeData.hasGyroscope()){
			EveriskLog.i("no gyroscope detected");
		}else{
			GyroscopeData gyroscoprImpl=GyroscopeData.getInstance();
			gyroscoprImpl.getData();
			timer = new Timer();
			// The 30000 ms delay is the sampling window, during which sensor events keep
			// accumulating until sendMessage drains them.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					sendMessage();
				}
			}, 30000);
		}
	}
	private void sendMessage(){
		JSONObject sendData=new JSONObject();
		JSONArray gyroscopeData=GyroscopeData.getInstance().allData();
		try {
			// An empty array means no sensor event arrived in the window, so nothing is pushed.
			if(gyroscopeData.length()>0){
				sendData.put("gyroscope", gyroscopeData);
				push("upload", "gyroscope", sendData.toString());
			}else{
				EveriskLog.i("gyroscope not exits");
			}
			timer.cancel();
		} catch (JSONException e) {
			EveriskLog.e("gyroscopeToByte[]errors:"+e.toString());
		}
	}
}
