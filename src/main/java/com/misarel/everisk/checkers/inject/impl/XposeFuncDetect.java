/*
 * Constant inputs for a hook scan: a class name, three of its static field names, and seven
 * "class#method" strings for location, cell and Wi-Fi scan APIs to look for in those fields' keys.
 */
package com.misarel.everisk.checkers.inject.impl;

import java.util.Arrays;
import java.util.List;

/*
 * 基于xposed hook位置隐私api方式型
 */
public class XposeFuncDetect {
	
	public static String helperClassName = "de.robv.android.xposed.XposedHelpers";
	
    public static List<String> fieldNames = Arrays.asList("fieldCache", "methodCache", "constructorCache");
    
    public static List<String> checkedFuncNames = Arrays.asList(
    	"android.telephony.TelephonyManager#getCellLocation", 
    	"android.telephony.TelephonyManager#getNeighboringCellInfo",
    	"android.net.wifi.WifiManager#getScanResults",
    	"android.location.LocationManager#getGpsStatus",
    	"android.location.Location#getLongitude",
    	"android.location.LocationManager#requestLocationUpdates",
    	"android.location.LocationManager#requestSingleUpdate"
    );
	
}
