/*
 * Every period of 30 given to PeriodicChecker, check gathers up to three sources and passes each
 * to send, which tags it with its type and uploads it under "location" only when its text differs
 * from the last text sent for that type. The lastSent map is the only state and lives in this
 * instance, so a new instance sends everything again. A source that is empty or absent is skipped
 * for that round.
 */
package com.misarel.everisk.checkers.newposition;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;

import com.misarel.everisk.Agent;
import com.misarel.everisk.checkers.PeriodicChecker;
import com.misarel.everisk.infoManager.InfoManager;
import com.misarel.everisk.infoManager.WifiListInfo;
import com.misarel.everisk.util.EveriskLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Reports where the device is, each source when it changes: the connected Wi-Fi access point
 * ("wifi") and the serving cell ("mobile"), from which the server places the device, and a
 * location fix that comes from a mock provider ("mock_location"), i.e. a faked position.
 */
public class PositionChecker extends PeriodicChecker {
	public static final String NAME = "position";
	/**
	 * Looked at in this order, so a mocked GPS fix is reported before a mocked network fix.
	 */
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

	/**
	 * Type to the last JSON text uploaded for it; the keys are wifi, mobile and mock_location.
	 */
	private final Map<String, String> lastSent = new HashMap<String, String>();

	public PositionChecker() {
		super(NAME, 30);
	}

	@Override
	public void check() {
		EveriskLog.i("position check start");
		Context context = Agent.getContext();
		try {
			String wifi = WifiListInfo.getInstance().getConnectedWifi();
			if (!TextUtils.isEmpty(wifi)) {
				// The connected Wi-Fi comes as JSON text; a parse error here lands in the shared
				// catch, so the cell and mock checks are skipped for this round too.
				send("wifi", new JSONObject(wifi));
			}
			JSONObject cell = InfoManager.getInstance().getCellInfo(context);
			if (cell.length() != 0) {
				send("mobile", cell);
			}
			Location mock = getMockLocation(context);
			if (mock != null) {
				JSONObject fix = new JSONObject();
				fix.put("provider", mock.getProvider());
				fix.put("latitude", mock.getLatitude());
				fix.put("longitude", mock.getLongitude());
				fix.put("time", mock.getTime());
				send("mock_location", fix);
			}
		} catch (Exception e) {
			EveriskLog.e("processData->Error", e);
		}
	}

	private void send(String type, JSONObject data) throws Exception {
		// The type goes in before the text is built, so it is part of what is compared with
		// lastSent.
		data.put("type", type);
		String msg = data.toString();
		// Example: the same cell reported twice gives equal text, so only the first is uploaded; a
		// change in any field uploads again and becomes the new reference.
		if (!msg.equals(lastSent.get(type))) {
			lastSent.put(type, msg);
			push("upload", "location", msg);
		}
	}

	@SuppressWarnings("deprecation")
	private Location getMockLocation(Context context) {
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			for (String provider : PROVIDERS) {
				// Reads the cached last fix without asking for a new one; a null from one provider
				// moves on to the next.
				Location location = lm.getLastKnownLocation(provider);
				if (location != null && location.isFromMockProvider()) {
					return location;
				}
			}
		} catch (Exception e) {
			// no location permission
			EveriskLog.i("position: last location not readable " + e);
		}
		return null;
	}
}
