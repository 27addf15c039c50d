/*
 * Holds the settings shared by all hook entries and the registration sequence around them. init
 * reads a JSON object into the switch, primary value, monitored methods and API range;
 * registerProxy then checks the switch, the range and ServiceProxyManager's map of registered
 * entries before calling the subclass's onStartRegisterProxy.
 */
package com.misarel.everisk.checkers.servicePrority.hook.base;

import android.text.TextUtils;

import com.misarel.everisk.checkers.servicePrority.handler.AuditHookHandler;
import com.misarel.everisk.checkers.servicePrority.hook.factory.HookType;
import com.misarel.everisk.checkers.servicePrority.impl.ServiceProxyManager;
import com.misarel.everisk.util.EveriskLog;
import com.misarel.everisk.util.Utils;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseHookEntry implements IHookEntry {
	protected boolean mSwich = true;
	protected String mPrimaryKey;
	protected String mPrimaryValue;
	protected int mMinApiLevel = -1;
	protected int mMaxApiLevel = -1;
	private String mApiScope;
	protected HookType mHookType;
	protected Set<String> mMonitorMethods;
	protected AuditHookHandler mAuditHookHandler;
	
	public BaseHookEntry(HookType hookType){
		this.mHookType = hookType;
	}

	@Override
	public HookType getHookType() {
		return mHookType;
	}

	@Override
	public Set<String> getMonitorMethods() {
		return mMonitorMethods;
	}
	
	@Override
	public String getPrimaryValue(){
		return mPrimaryValue;
	}
	
	@Override
	public boolean swich() {
		return mSwich;
	}

	@Override
	public int getMinApiLevel() {
		return mMinApiLevel;
	}

	@Override
	public int getMaxApiLevel() {
		return mMaxApiLevel;
	}

	@Override
	public AuditHookHandler getAuditHookHandler() {
		return mAuditHookHandler;
	}

	@Override
	public void init(JSONObject json)  {
		if(json != null){
			try {
				// The primary key names another field that holds the value, e.g.
				// {"primary_key":"name","name":"x"} gives mPrimaryValue "x"; an empty key leaves
				// mPrimaryValue null.
				mPrimaryKey = json.optString("primary_key");
				if(!TextUtils.isEmpty(mPrimaryKey)){
					mPrimaryValue = json.optString(mPrimaryKey);
				}
				// 监控开关，默认为开
				String swich = json.optString("swich");
				// Values other than on or off, case ignored, leave the switch at its current
				// value.
				if("on".equalsIgnoreCase(swich)){
					mSwich = true;
				}else if("off".equalsIgnoreCase(swich)){
					mSwich = false;
				}
				// 方法白名单项，默认为空
				JSONArray methods = json.optJSONArray("monitor_method");
				// An absent or empty array leaves mMonitorMethods null rather than an empty set.
				if(methods != null && methods.length() > 0){
					mMonitorMethods = ServiceProxyManager.getSetFromJsonArray(methods);
				}
				// 解析api_scope参数
				mApiScope = json.optString("api_scope");
				if(!TextUtils.isEmpty(mApiScope)){
					String[] split = mApiScope.split("-");
					// "21-28" gives min 21 and max 28; any other dash count is ignored. If only
					// the second number fails to parse, max stays -1, so isInApiScope treats the
					// entry as unscoped.
					if(split != null && split.length == 2){
						mMinApiLevel = Integer.parseInt(split[0]);
						mMaxApiLevel = Integer.parseInt(split[1]);
					} 
				}
			}catch (Exception e) {
				EveriskLog.e(e);
			}  
		}
	}
	
	@Override
	public void registerProxy() {
		try{
			if(!swich()){
				EveriskLog.d("register " + mHookType.toString() + " " + mPrimaryValue + " swich is off");
				return;
			}
			if(!isInApiScope()){
				return;
			}
			// Entries are keyed only by primary value, so a second entry with the same value is
			// skipped even if its hook type differs.
			if(ServiceProxyManager.getInstance().getRegistedHookEntryFromMap(mPrimaryValue) != null){
				EveriskLog.d(mHookType.toString() + " " + mPrimaryValue + " have registed!");
			}else{
				boolean isSuccess = onStartRegisterProxy();
				EveriskLog.d("register " + mHookType.toString() + " " + mPrimaryValue + (isSuccess ? " success" : " failed"));
				// A failed registration is not recorded, so a later registerProxy call tries
				// again.
				if(isSuccess){
					ServiceProxyManager.getInstance().putRegistedHookEntryIntoMap(mPrimaryValue, this);
				}
			}
		}catch(Exception e){
			EveriskLog.e(e);
		}
	}
	
	protected abstract boolean onStartRegisterProxy();
	
	public boolean isInApiScope(){
		// 如果设置了最大值与最小值，则说明是api范围拦截, 如果当前设备api等级不在范围内，则不执行注册
		if (mMinApiLevel != -1 && mMaxApiLevel != -1) {
			// Both bounds are inclusive: with 21-28, API 28 passes and API 29 is rejected.
			if (Utils.s_sdk_ver < mMinApiLevel || Utils.s_sdk_ver > mMaxApiLevel) {
				EveriskLog.d("when register proxy " + getHookType().toString() + " , find current api : " + mPrimaryValue + " is not in scope");
				return false;
			}
		}
		return true;
	}
}
