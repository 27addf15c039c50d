package com.misarel.everisk.core.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * STAND-IN for the loader's alert activity (the loader program is the maker's own and not in
 * this repo). MyAction.ShowDlg starts it with "alertActionKey" = {"title","body","action"};
 * it shows the title and the body.
 */
public class AlertActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView body = new TextView(this);
		try {
			JSONObject alert = new JSONObject(getIntent().getStringExtra("alertActionKey"));
			setTitle(alert.optString("title"));
			body.setText(alert.optString("body"));
		} catch (Exception e) {
			finish();
			return;
		}
		setContentView(body);
	}
}
