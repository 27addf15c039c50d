/*
 * Keeps one process-wide Agent that the first init call builds and that later init calls leave
 * untouched. Init stores the application context and config, reads the SDK type and multi-SDK id
 * through ReflectManager, picks a flow-control strategy, then starts the CheckerEngine in full or
 * keep-alive mode. It chooses full mode from process checks, offline state and policy. The static
 * accessors share the instance's request-state map and server timestamp, so init must run before
 * them or they throw NullPointerException. flushChecker walks that map to flush checkers still
 * waiting on the server.
 */
package com.misarel.everisk;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.misarel.everisk.checkers.Checker;
import com.misarel.everisk.checkers.CheckerEngine;
import com.misarel.everisk.config.ConfigEngine;
import com.misarel.everisk.util.EveriskLog;
import com.misarel.everisk.util.LogKey;
import com.misarel.everisk.util.ReflectManager;
import com.misarel.everisk.util.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Agent {
	private Context context;
	/**
	 * Set to true again at the end of init; setGlobalEnable can change it afterwards.
	 */
	private boolean globalEnable = true;
	private static Agent agent;
	private CheckerEngine checkerEngine;
	private EveriskFacade everiskFacade;
	public static com.misarel.everisk.transport.flowcontrol.IFlowControl iFlowControl;

	private static String currentSdkType = null;
	private static String callerSdkName = null;
	public static class AgentConfig
	{
		public String city;
		public String host;
		public String appSessionId;
		public String accountId;
		public double longitude;
		public double latitude;

	}
	private AgentConfig agentConfig;
	public enum CustomType {PUBLIC, CCB}

	/**
	 * Keyed by checker key; a missing key is read as not_request, so not_request is never stored.
	 */
	private HashMap<String, ServerRequestState> requestMaps = new HashMap<String, ServerRequestState>();
	private long servertimeStamp = 0;

	private static String multiSdkID = null;

	public String getCurrentSdkType() {
		return currentSdkType;
	}  

	/**
	 * Maps an unset id to an empty string instead of null.
	 */
	public String getMultiSdkID() { return multiSdkID == null ? "" : multiSdkID;  }
	public String getCallerSdkName() { return callerSdkName;  }

	/**
	 * callerSdkName is only read during init when this is true, so otherwise it stays null.
	 */
	public boolean isMultiSdkMode() {  return !TextUtils.isEmpty(multiSdkID); }

	public AgentConfig getAgentConfig() { return agentConfig;  }

	public static Agent getAgent() {
		return agent;
	}

	public static Context getContext() {
		return agent.context;

	}

	public enum ServerRequestState {
		not_request, requested, responded;
	}

	public static void init(Context context, String libPath) {

		EveriskLog.d("init start..... libpath:[" + libPath + "].");

		// Null or empty paths skip native loading entirely.
		if (!TextUtils.isEmpty(libPath)) {
			EveriskLog.d("init plugin library:" + libPath);
			System.load(libPath);
			EveriskLog.e("load ok");
		}

		// Only on API 28 and above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			com.misarel.everisk.util.reflect.Reflect.passAllApis(context);
			Utils.closeAndroidPDialog();
		}


		// Every field starts at null or 0.0.
		AgentConfig config = new AgentConfig();




		init(context, config);

		// The returned instance is discarded; the call comes after the agent and checker engine
		// exist.
		com.misarel.everisk.checkers.gyroscope.impl.GyroscopeData.getInstance();
		EveriskLog.e("init OK");
	}

	public static void init(Context context, AgentConfig agentConfig) {
		// Later calls return at once, even if they pass a different config.
		if (agent == null) {
			agent = new Agent();
			agent.context = context.getApplicationContext();
			agent.agentConfig = agentConfig;

			currentSdkType = ReflectManager.getSDKRunVersion();
			EveriskLog.d("init currentSdkType = " + currentSdkType);
			multiSdkID = ReflectManager.getMultiSdkID();
			if (!TextUtils.isEmpty(multiSdkID)) {
				callerSdkName = ReflectManager.getCallerSdkName();
				EveriskLog.d("init multiSdkID = " + multiSdkID);
			}


			// Must be assigned before the mode check below, which calls allowLoadAllChecker on it.
			iFlowControl = com.misarel.everisk.api.remote.CustomManager.flowControlStrategy();

			// loadPolicy runs only when not offline, and because the check uses '&',
			// allowLoadAllChecker is then always called as well.
			ConfigEngine configEngine = ConfigEngine.getInstance();
			agent.checkerEngine = CheckerEngine.getInstance();

			// Full mode only in a single main process, and only when offline or allowed by policy and flow control
			if (agent.oneSignelProccess() && agent.isMainProccess() && (Utils.isOffLine() ||(configEngine.loadPolicy() & iFlowControl.allowLoadAllChecker()))) {
				EveriskLog.key(LogKey.PluginStartInFullMode);
				agent.checkerEngine.start(true);
			} else {
				EveriskLog.key(LogKey.PluginStartInKeepAliveMode);
				agent.checkerEngine.start(false);
			}

			agent.everiskFacade = new EveriskFacade();
			agent.globalEnable = true;
		}
	}

	public EveriskFacade geteveriskFacade() {
		return everiskFacade;

	}

	public CheckerEngine getCheckerEngine() {
		return checkerEngine;
	}

	public void seteveriskFacade(EveriskFacade everiskFacade) {
		this.everiskFacade = everiskFacade;
	}

	public void setCheckerEngine(CheckerEngine checkerEngine) {
		this.checkerEngine = checkerEngine;
	}

	public static boolean setGlobalEnable(boolean flag) {
		// Returns the value just stored.
		agent.globalEnable = flag;
		return agent.globalEnable;
	}

	public static boolean getGlobalEnable() {
		return agent.globalEnable;
	}

	public static ServerRequestState getRequestFromServer(String key) {
		
		// Reading an unknown key adds nothing to the map.
		ServerRequestState state = agent.requestMaps.get(key);
		
		if (state == null) {
			state = ServerRequestState.not_request;
		}
		
		return state;
	}

	public synchronized static void setResponseFlag(String key, boolean responded) {

		// Overwrites any earlier state for the key: true gives responded, false gives requested.
		ServerRequestState state = responded ? ServerRequestState.responded
				: ServerRequestState.requested;
		agent.requestMaps.put(key, state);
	}

	public static long getServerTimeStamp() {
		return agent.servertimeStamp;
	}

	public static void setServerTimeStamp(long timestamp) {

		agent.servertimeStamp = timestamp;
	}

	public static void flushChecker() {
		
		// Only requested entries lead to a flush; responded ones are skipped.
		Iterator<Map.Entry<String, ServerRequestState>> it = agent.requestMaps.entrySet().iterator();

		while (it.hasNext()) {
			Map.Entry<String, ServerRequestState> entry = it.next();
			String key = entry.getKey();

			ServerRequestState state = entry.getValue();

			switch (state){
				case requested:
					Checker checker = CheckerEngine.getInstance().getChecker(key);
					// A key with no registered checker is skipped silently.
					if (checker != null) {
						checker.flush();
					}

					break;

				default:
					break;
			}
		}
	}

    /**
     * Returns the first running process whose pid matches; returns an empty string when none
     * matches or the lookup throws.
     */
    public synchronized static String getProcessName(Context context, int pid) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
                try {
                    if (procInfo.pid == pid) {
                        EveriskLog.d("processName: " + procInfo.processName);
                        return procInfo.processName;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    EveriskLog.e(e);
                }
            }
        } catch (Exception ex) {
            EveriskLog.e(ex);
        }

        return "";
    }

    public boolean isMainProccess() {
        boolean isMainProcess = false;

        int pid = android.os.Process.myPid();
        String processName = getProcessName(context, pid);
        // A name such as "com.app" counts as main and "com.app:push" does not; an empty name from
        // a failed lookup also counts as main.
        if (!processName.contains(":")) {
			isMainProcess = true;
		}

		if(isMainProcess){
			EveriskLog.d("isMainProccess: true");
        }
		else{
			EveriskLog.d("isMainProccess: false");
        }

        return isMainProcess;
    }

	// A ':' in the process command line marks a secondary process
	public boolean oneSignelProccess(){
		boolean isOneSignelProccess = true;
		// If the command throws, the result stays true.
		try{
			int pid = android.os.Process.myPid();
			String cmd = "cat /proc/" + pid + "/cmdline";
			// Null output is treated as a single process.
			String strCmdline = Utils.execCmd(cmd);
			if(strCmdline == null)
				isOneSignelProccess = true;
			else{
				// trim also drops the NUL bytes that end cmdline, since it strips every char up to
				// U+0020.
				strCmdline = strCmdline.trim();
				if(!strCmdline.contains(":")){
					isOneSignelProccess = true;
				}
				else{
					isOneSignelProccess = false;
				}
			}
		}catch (Exception e){
			EveriskLog.e(e);
		}

		if(isOneSignelProccess)
			EveriskLog.d("oneSignelProccess: true");
		else
			EveriskLog.d("oneSignelProccess: false");

		return isOneSignelProccess;
	}




	public static void main(String[] args) {
	}

}
