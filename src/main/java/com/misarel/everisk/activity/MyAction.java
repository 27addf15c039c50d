/*
 * Keeps one shared context in a singleton and uses it to open an alert screen, or to restart the
 * app's own task and then show the home screen. Init must first store a context, because ShowDlg
 * and Exit start their activities through it.
 */
package com.misarel.everisk.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.misarel.everisk.util.EveriskLog;
import com.misarel.everisk.util.ReflectManager;

import org.json.JSONObject;

public class MyAction {
	private static MyAction s_ins = new MyAction();
	private Context m_ctx = null;

	private MyAction() {
		m_ctx = null;
	}

	public final static MyAction getInstance() {
		return s_ins;
	}

	/**
	 * Only the first context is kept, and later calls leave it unchanged.
	 */
	public void Init( Context ctx ) {
		if ( s_ins.m_ctx == null ) {
			s_ins.m_ctx = ctx;
		}
	}

	public boolean ShowDlg( final String title, final String msg, final String action ) {
		boolean ret = false;
		
		try {
			Handler handler = new Handler( Looper.getMainLooper() );
			
			// start the alert activity on the main thread
			handler.post( new Runnable() {
				@Override
				public void run() {
					try {
						Intent intent = new Intent( m_ctx, ReflectManager.alertActivity() );
						// NEW_TASK is needed because the stored context need not be an activity.
						intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
						
						Bundle bundle = new Bundle();
						// The title, message and action travel as one JSON string under
						// "alertActionKey".
						String param = new JSONObject().put("title", title).put("body", msg).put("action", action).toString();
						bundle.putString("alertActionKey", param);
						intent.putExtras(bundle);
						m_ctx.startActivity( intent );
					} catch (Exception e) {
						e.printStackTrace();
						EveriskLog.e(e);
					}
				}
			});
			// True only means the task was posted, and errors inside it are just logged.
			ret = true;
		} catch (Exception e) {
			EveriskLog.d(e.getMessage());
		}

		return ret;
	}
	
	@SuppressLint( "NewApi" )
	public boolean Exit() {
		try {
			PackageManager pm = m_ctx.getPackageManager();
			Intent intent = pm.getLaunchIntentForPackage( m_ctx.getPackageName() );
			// A package with no launch activity gives null here, and the exception that follows
			// makes Exit return false.
			ComponentName cn = intent.getComponent();

			Intent mainIntent = Intent.makeRestartActivityTask( cn );
			m_ctx.startActivity( mainIntent );
		
			Intent homeIntent = new Intent(Intent.ACTION_MAIN);
			homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			homeIntent.addCategory(Intent.CATEGORY_HOME);
			m_ctx.startActivity(homeIntent);
		
		} catch (Exception e) {
			return false;
		}

		return true;
	}

}
