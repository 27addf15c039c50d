/*
 * Changes the repeat interval of checker timers that are already scheduled, by writing through
 * reflection the period field of each TimerTask held in CheckerEngine.checkerTimerTasks.
 * modifyAllCheckersPeriod sets every recorded task to CHECKER_PERIOD. updateCheckerPeriod compares
 * the "checker" sections of two configs and applies only periods that differ and are non-zero.
 * Both lock the synchronized map while walking its keys. updateCheckerPeriod clears and refills
 * the static needUpdateChecker map, so calls to it should not overlap.
 */
package com.misarel.everisk.checkers;

import com.misarel.everisk.util.EveriskLog;
import com.misarel.everisk.util.reflect.Reflect;
import com.misarel.everisk.util.reflect.ReflectException;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Changes the repeat interval of already-running checker timers by writing the "period" field of
 * the TimerTask objects that CheckerEngine records in checkerTimerTasks.
 */
public class CheckPeriodManager {
	//超长触发周期，用于使周期检测停止
	private static final long CHECKER_PERIOD = 1471228928;
	/**
	 * 需要动态更新配置的checker
	 * key=checker name  ,value=new period
	 * */
	private static Map<String,String> needUpdateChecker = new HashMap<String,String>();
	
	/**
	 * 修改所有checker触发周期常量
	 * */
	public static void modifyAllCheckersPeriod(){  	
		// A checker appears in checkerTimerTasks only after its timer task has run once, so
		// checkers that have not run yet keep their period.
		if(CheckerEngine.checkerTimerTasks != null && CheckerEngine.checkerTimerTasks.size()>0) {
			Set<String> keys =CheckerEngine.checkerTimerTasks.keySet();
			// A Collections.synchronizedMap must be locked on itself while iterating, or a timer
			// thread adding its task at the same moment can throw ConcurrentModificationException.
			synchronized (CheckerEngine.checkerTimerTasks) {
				for(String checkerName:keys){
					modifyCheckerPeriod(checkerName, CHECKER_PERIOD);
				}
			}
			EveriskLog.d("dealFlowControl makes checkers period change , cycle checker will be stop soon");
		}	
	}  
	
	/**
	 * 修改某个checker触发周期常量
	 * @params checkerName:checker名称
	 * @params newPeriod:修改后触发周期
	 * */
	public static void modifyCheckerPeriod(String checkerName, long newPeriod){
		try {
			// newPeriod is written as given, with no scaling from seconds to milliseconds. A
			// Reflect failure is only logged, so the task keeps its old period.
			Reflect rectCheck = Reflect.on(CheckerEngine.checkerTimerTasks.get(checkerName));
			rectCheck.set("period", newPeriod);
		} catch (ReflectException e) {
			EveriskLog.e(e);
		}
	}

	/**
	 * 比较两个配置文件，修改指定checker触发周期
	 * @param defaultConfig 默认配置文件
	 * @param newConfig 新配置文件
	 * */
	public static void updateCheckerPeriod(JSONObject defaultConfig, JSONObject newConfig){
		EveriskLog.d("updateCheckerPeriod method called " + CheckerEngine.checkerTimerTasks.toString());
		try {
			// Cleared first so that entries from a previous call are not applied again.
			needUpdateChecker.clear();
			JSONObject newChecker;
			if(newConfig.has("checker")){
				newChecker =newConfig.getJSONObject("checker");
			}else{
				newChecker = new JSONObject();
			}
			JSONObject defaultChecker;
			if(defaultConfig.has("checker")){
				defaultChecker = defaultConfig.getJSONObject("checker");
			}else{
				defaultChecker = new JSONObject();
			}
			Set<String> checkerNames = CheckerEngine.checkerTimerTasks.keySet();
			synchronized (CheckerEngine.checkerTimerTasks) {
				if(checkerNames != null && checkerNames.size()>0){
					for(String checkerName:checkerNames){
						// A checker counts only when both configs define it. Example: default
						// period 30 and new period 60 queue "60". A period that is missing or 0 on
						// either side (optInt default 0) leaves the checker unchanged.
						if(newChecker.has(checkerName) && defaultChecker.has(checkerName)){
							int newCheckerPeriod = newChecker.getJSONObject(checkerName).optInt("period",0);
							int defCheckerPeriod = defaultChecker.getJSONObject(checkerName).optInt("period",0);
							EveriskLog.d("updateCheckerPeriod checkerName = " + checkerName +" ,newPeriod = "+newCheckerPeriod+" ,defPeriod = "+defCheckerPeriod);
							if(newCheckerPeriod != 0 && defCheckerPeriod != 0 && newCheckerPeriod != defCheckerPeriod){
								needUpdateChecker.put(checkerName, newCheckerPeriod+"");
							}
						}
					}
				}
			}
			if(needUpdateChecker.size()>0){
				EveriskLog.d("updateCheckerPeriod method called ,needUpdateChecker size > 0");
				
				Set<String> needUpdateSet = needUpdateChecker.keySet();
				EveriskLog.d( "updateCheckerPeriod method , size > 0 needUpdateSet = " + needUpdateSet);
				for(String updateChecker : needUpdateSet){
					Object checkerTimerObj = CheckerEngine.checkerTimerTasks.get(updateChecker);
					EveriskLog.d("updateCheckerPeriod method = " + checkerTimerObj.getClass());
					// Config periods are in seconds, so a queued "60" becomes 60000 ms, the unit
					// that the timer was scheduled with.
					long period_new = Long.parseLong(needUpdateChecker.get(updateChecker))*1000;
					Reflect rectChecker = Reflect.on(checkerTimerObj);
					// The Timer reads this field when it computes the task's next run, so the new
					// interval takes effect from the next cycle without rescheduling.
					rectChecker.set("period", period_new);
				}
			}
		} catch (Exception e) {
			EveriskLog.e(e);
		}
	}

}
