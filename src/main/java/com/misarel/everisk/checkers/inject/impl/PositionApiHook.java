/*
 * Finds which keys of static method-map fields on a named class contain any of the given
 * function-name substrings. getLocationFruadFuncNames loads the class through the system class
 * loader and concatenates the matches from checkFields for each field name. Missing classes or
 * fields, and access failures, are swallowed, so they only shrink the result.
 */
package com.misarel.everisk.checkers.inject.impl;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/*
 * 基于xposed hook位置隐私api方式型
 */
public class PositionApiHook {
	
	/**
	 * Returns an empty list when the class cannot be loaded; the same key can appear twice if two
	 * fields hold it.
	 */
	public static List<String> getLocationFruadFuncNames(String className, List<String> fieldNames, List<String> hookedFuncNames){
		List<String> hookedFuncNames_tmp;
		List<String> hookedFuncNames_all = new Vector<String>();
		try {
		    ClassLoader XClassLoader = ClassLoader.getSystemClassLoader();
			Class<?> helperClazz = XClassLoader.loadClass(className);
			for(String fieldName : fieldNames){
			    hookedFuncNames_tmp = checkFields(fieldName, helperClazz, hookedFuncNames);
			    hookedFuncNames_all.addAll(hookedFuncNames_tmp);
			}
		} catch (ClassNotFoundException e) {
		}
		return hookedFuncNames_all;
	}
	
	private static List<String> checkFields(String fieldName, Class<?> helper, List<String> hookedFuncNames){
		List<String> retHookedFuncNames = new Vector<String>();
		try {
			Field targetField = helper.getDeclaredField(fieldName);
			targetField.setAccessible(true);
			@SuppressWarnings({ "unchecked", "rawtypes" })
			HashMap<String,Method> maps = (HashMap)targetField.get(null);
			for (Map.Entry<String, Method> entry : maps.entrySet()) {
				for(String hookedFuncName : hookedFuncNames){
					// The break adds each key at most once per field, e.g. key
					// "getLastKnownLocation" with substrings "Location" and "getLast" is added
					// once.
					if(entry.getKey().contains(hookedFuncName)){
						retHookedFuncNames.add(entry.getKey());
						break;
					}
				}
			}
		} catch (IllegalAccessException e) {
		} catch (NoSuchFieldException e) {
		}
		return retHookedFuncNames;
	}
	
}
