/*
 * Singleton that registers the checkers allowed by offline mode, license entries and per-checker
 * config switches. It then runs each one either once on a single-thread executor or repeatedly on
 * its own java.util.Timer. In full mode, start first runs ConfigChecker synchronously when online,
 * then adds ConfigEngine, loads configuration and adds the detection checkers. Otherwise it adds
 * only a KeepaliveChecker on a 5-second timer. triggerJobs then schedules everything in insertion
 * order. Each periodic task records itself in the public checkerTimerTasks map after it runs, and
 * CheckPeriodManager uses that map to change intervals later.
 */
package com.misarel.everisk.checkers;

import com.misarel.everisk.Agent;
import com.misarel.everisk.api.remote.CustomFactory;
import com.misarel.everisk.api.remote.ccb.CcbRemote;
import com.misarel.everisk.checkers.accelerate.AccelerateChecker;
import com.misarel.everisk.checkers.apkInfo.ApkInfoChecker;
import com.misarel.everisk.checkers.config.ConfigChecker;
import com.misarel.everisk.checkers.crash.CrashChecker;
import com.misarel.everisk.checkers.debug.DebugChecker;
import com.misarel.everisk.checkers.device.DevInfoChecker;
import com.misarel.everisk.checkers.emulator.EmulatorChecker;
import com.misarel.everisk.checkers.gameCheating.GameCheatingChecker;
import com.misarel.everisk.checkers.gameCheatingPlus.GameCheatingPlusChecker;
import com.misarel.everisk.checkers.gyroscope.GyroscopeChecker;
import com.misarel.everisk.checkers.host.HostChecker;
import com.misarel.everisk.checkers.httpdServer.HttpdChecker;
import com.misarel.everisk.checkers.https.HttpsChecker;
import com.misarel.everisk.checkers.inject.InjectChecker;
import com.misarel.everisk.checkers.keepalive.KeepaliveChecker;
import com.misarel.everisk.checkers.memmodify.MemModify;
import com.misarel.everisk.checkers.mobilePool.MobilePoolChecker;
import com.misarel.everisk.checkers.mocDev.MocDevChecker;
import com.misarel.everisk.checkers.multiOpen.MultiOpenChecker;
import com.misarel.everisk.checkers.newposition.PositionChecker;
import com.misarel.everisk.checkers.pagehijack.PageHijackChecker;
import com.misarel.everisk.checkers.resign.ResignChecker;
import com.misarel.everisk.checkers.sensitiveconfig.SensitiveEnvironmentChecker;
import com.misarel.everisk.checkers.servicePrority.ServiceProrityChecker;
import com.misarel.everisk.checkers.start.StartChecker;
import com.misarel.everisk.checkers.udidSync.UdidSyncChecker;
import com.misarel.everisk.checkers.userData.UserDataChecker;
import com.misarel.everisk.config.ConfigEngine;
import com.misarel.everisk.util.EveriskLog;
import com.misarel.everisk.util.LogKey;
import com.misarel.everisk.util.SysHelper;
import com.misarel.everisk.util.Utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class CheckerEngine {

	private static CheckerEngine checkerEngine = null;

	/**
	 * Insertion order decides scheduling order, so ConfigChecker is handled first. Keys come from
	 * getName(), and a second checker with the same name replaces the first and its config.
	 */
	private LinkedHashMap<String, Checker> checkers = new LinkedHashMap<String, Checker>();
	private Map<String, CheckerConfig> checkerConfigs = new HashMap<String, CheckerConfig>();
	/**
	 * One thread runs one-shot checkers one after another in submission order, so a slow check
	 * delays those queued after it.
	 */
	private ExecutorService executorService = Executors.newSingleThreadExecutor();
	/**
	 * Written from the timer threads. Anyone iterating it must synchronize on the map.
	 */
	public static Map<String, Object> checkerTimerTasks = Collections.synchronizedMap(new HashMap<String, Object>());
	/**
	 * Shared static scratch values in seconds, overwritten by each triggerJob call.
	 */
	private static int boostDelay;
	private static int period;
	private CheckerEngine() {
	}

	/**
	 * 外界启动入口,根据参数决定是否加载 Config检查器和ConfigEngine配置对象
	 * @param fullModule 
	 */
	public void start(boolean fullModule) {
		try {
			EveriskLog.d("start fullModule = "+fullModule);
			// In interrupt mode nothing is registered or scheduled, and PluginStartSuccess is not
			// logged.
			if(!Agent.iFlowControl.isInterruptModel()){
				if (fullModule) {
					//仅在联网时启动Config检查
					Checker checkerConfig = addChecker(ConfigChecker.class);
					// ConfigChecker runs on the calling thread before the other checkers are
					// added. This loads the per-checker settings that addChecker later reads
					// through ConfigChecker.getCheckerConf.
					if (checkerConfig != null&&!Utils.isOffLine()) {
						checkerConfig.start();
						checkerConfig.check();
						// The result here only controls the log line and never blocks startup.
						if (ConfigChecker.hasInitConfiguration() || ConfigChecker.waitServerFirstResp()) {
							EveriskLog.i("ConfigChecker configuration init success");
						}
					}
					//当联网时加载ConfigEngine解析配置
					if (!Utils.isOffLine()) {
						ConfigEngine cfgEngine = ConfigEngine.getInstance();
						addChecker(cfgEngine, cfgEngine.getDefaultCheckerConfig());
					}
					SysHelper.loadConfigure();
					// The flow-control state is read again after configuration has been loaded.
					if(!Agent.iFlowControl.isInterruptModel()){
						addDetectionCheckers();
					}
				} else {
					// Reduced mode: keepalive alone, first run after 5 s, then every 5 s.
					addChecker(new KeepaliveChecker(), CheckerConfig.getTimerCheckConfig(5, 5));
				}
				
				triggerJobs();
				EveriskLog.key(LogKey.PluginStartSuccess);
			}
		} catch (Exception e) {
			EveriskLog.d("get exception on check engine start!");
			e.printStackTrace();
		}
		
		
	}
	
	/**
	 * 检测引擎添加
	 * */
	private void addDetectionCheckers(){
		//多sdk场景下关闭服务进程优先级检测
		if(!Agent.getAgent().isMultiSdkMode()){
			addChecker(ServiceProrityChecker.class);
		}
		addChecker(PageHijackChecker.class);
		addChecker(DevInfoChecker.class);
		addChecker(StartChecker.class);
		addChecker(MemModify.class);
		addChecker(CrashChecker.class);
		addChecker(EmulatorChecker.class);
		addChecker(DebugChecker.class);
		addChecker(MultiOpenChecker.class);
		addChecker(HttpsChecker.class);
		addChecker(UdidSyncChecker.class);
		addChecker(KeepaliveChecker.class);
		addChecker(ApkInfoChecker.class);
		addChecker(MocDevChecker.class);
		addChecker(HostChecker.class);
		addChecker(PositionChecker.class);
		addChecker(AccelerateChecker.class);
		addChecker(GameCheatingChecker.class);
		addChecker(GameCheatingPlusChecker.class);
		addChecker(InjectChecker.class);
		addChecker(UserDataChecker.class);
		if(!Agent.getAgent().isMultiSdkMode()){//多sdk场景下，resign检测不加载
			addChecker(ResignChecker.class);	
		}
		addChecker(SensitiveEnvironmentChecker.class);
		addChecker(HttpdChecker.class);
		addChecker(GyroscopeChecker.class);
		//定制模式下且MobilePool生效时加载
		if(CustomFactory.getInstance().isCCBModel() && CcbRemote.isEffectMobilePool()){
			addChecker(MobilePoolChecker.class);
		}
	}

	/**
	 * 引擎单例
	 * @return
	 */
	public static synchronized CheckerEngine getInstance() {
		if (checkerEngine == null) {
			checkerEngine = new CheckerEngine();
		}
		return checkerEngine;
	}

	/** 
	 * 逻辑检测开关
	 * */
	private Checker addChecker(Class<?> clzz) {
		Checker checker = null;
		try {
			boolean licenseSwitch = true;
			boolean configSwitch = true;
			// Requires an accessible no-arg constructor. Any failure is caught below, and the
			// checker is skipped with a null result.
			Checker c = (Checker)clzz.newInstance();
			// The lowercased name is used only for the switch lookups. Registration uses getName()
			// unchanged.
			String checkerName = c.getName().toLowerCase();
			//离线模式时，仅加载需要启动的检测
			if (Utils.isOffLine()) {
				if (Utils.isCheckerNeedStart(checkerName)) {
					EveriskLog.d("addChecker -- " + checkerName + " is offline");
				} else {
					return checker;
				}
			} else {
				//license判断
				if (!ConfigEngine.backdoor ) {
					if (ConfigEngine.json == null||!ConfigEngine.json.has("license")) {
						EveriskLog.d("addChecker -- " + checkerName + " license open");
					} else {
						JSONObject  license_checker = ConfigEngine.json.getJSONObject("license");
						if (null != license_checker) {
							// Only a license value of exactly 0 disables a checker. A non-numeric
							// value throws, which the outer catch turns into a skipped checker.
							if (license_checker.has(checkerName) && license_checker.getInt(checkerName) == 0) {
								licenseSwitch = false;
								EveriskLog.d("addChecker -- " + checkerName + " license close");
							}
						}
					}
				}
				//判断checker配置中的开关
				if ((null == ConfigChecker.getCheckerConf(checkerName))
					|| (!ConfigChecker.getCheckerConf(checkerName).has("switch"))) {
					EveriskLog.d("addChecker -- " + checkerName + " config switch open");
				} else {
					// A non-boolean switch throws, so the checker is not added.
					configSwitch = ConfigChecker.getCheckerConf(checkerName).getBoolean("switch");
				}
				EveriskLog.d("addChecker:" + checkerName + " :licenseSW = " + licenseSwitch + " , configSW = " + configSwitch);
				if (!licenseSwitch || !configSwitch) {
					EveriskLog.d("license and config -> checker switch " + checkerName + " : close");
					return checker;
				}
			}
			EveriskLog.d("license and config -> checker switch " + checkerName + " : open");
			//设置默认配置
			CheckerConfig checkConfig = c.getDefaultCheckerConfig();
			
			checker = addChecker(c, checkConfig);
		} catch (Exception e) {
			EveriskLog.e(e);
		}
	
		return checker;
	}

	
	private Checker addChecker(Checker checker,
			CheckerConfig checkerConfig) {
		checkers.put(checker.getName(), checker);
		checkerConfigs.put(checker.getName(), checkerConfig);

		return checker;
	}

	/**
	 * add job to the time table.
	 */
	private void triggerJobs() {
		for (final Checker checker : checkers.values()) {
			final CheckerConfig checkerConfig = checkerConfigs.get(checker
					.getName());
			triggerJob(checker, checkerConfig);
		}
	}

	/**
	 * add job to the time table.
	 */
	private void triggerJob(final Checker checker,
			final CheckerConfig checkerConfig) {
		try {
			if (checkerConfig == null) {
				EveriskLog.d("check doesn't has valid config: "+checker.getName());
			} else if (checkerConfig.getTriggerType() == CheckerConfig.TriggerType_Init) {
				
				// Runs asynchronously, so start() returns before one-shot checks finish.
				executorService.execute(new Runnable() {
					public void run() {
						// 只需触发一次
						checker.start();
						checker.check();
					}
				});
				
				EveriskLog.d("schedule one-time checker: "+checker.getName());
			} else if (CheckerConfig.TriggerType_TIMER == checkerConfig.getTriggerType()) {
				// Timer checkers are started on the calling thread. ConfigChecker is excluded
				// because start() already started it.
				if (!checker.getClass().toString().contains("ConfigChecker")) {
					checker.start();
				}
				// In keep-alive-only CCB mode every timer uses a 300 s delay and a 3600 s period,
				// whatever the config says.
				if(Agent.iFlowControl.isOnlyKeepAliveModel() && CustomFactory.getInstance().isCCBModel()){
					boostDelay = 300;
					period = 3600;
				}else{
					// The trigger values are strings. A non-numeric one throws
					// NumberFormatException, which the outer catch logs, and that checker is not
					// scheduled.
					boostDelay = Integer.parseInt(checkerConfig.getTriggerBoostDelay());
					period = Integer.parseInt(checkerConfig.getTriggerParam());
				}
				// The map is filled from inside run, so this guard sees only tasks that have
				// already run at least once.
				if(!checkerTimerTasks.containsKey(checker.getName())){
					// Each periodic checker gets its own named Timer thread, and no code here
					// cancels it.
					Timer timer = new Timer(checker.getName());
					timer.schedule(new TimerTask(){

						@Override
						public void run() {
							try{
								checker.check();
								// Recorded after check succeeds, so a task whose checks always
								// throw never appears in the map. Later runs re-put the same
								// object.
								checkerTimerTasks.put(checker.getName(),this);
							}catch(Exception e){
								EveriskLog.e("run exception : "+e);
							}catch(Throwable e){
								EveriskLog.e("run throwable : "+e);
							}
						}
					}, boostDelay * 1000, period * 1000);
					EveriskLog.d("schedule periodic checker: "+checker.getName() + " period:" + period + " ,boost_delay:" + boostDelay);
				}
			} 
			
		} catch (Exception e) {
			// The message shows the checker's own default config, which may differ from the
			// checkerConfig that was passed in.
			String errmsg = String.format(Locale.US, 
					"fatal: catch unexpected exception for %s", 
					checker.getDefaultCheckerConfig());
			EveriskLog.e(errmsg);
			e.printStackTrace();
		}
	}

	/**
	 * The lookup uses the exact getName() value, not the lowercased form used for switches.
	 */
	public Checker getChecker(String name) {
		return checkers.get(name);
	}
}
