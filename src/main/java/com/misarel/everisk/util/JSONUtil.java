/*
 * Builds Java objects from JSON by reflection: each key of a JSONObject is copied onto the public
 * field of the same name. Nested objects recurse into the field's type, and arrays become
 * ArrayLists whose element type comes from the field's generic List declaration. getJSONField
 * reads a single key, with the runtime class of the default choosing the typed getter. main
 * converts a local file into a Config and prints one setting.
 */
package com.misarel.everisk.util;

import com.misarel.everisk.config.model.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {
	public static void main(String args[]) throws Exception {
		Class<Config> clazz = Config.class;
		String json = IO.readContentAsString(new File("/Users/dev-user/Downloads/AndroidDev/RiskStubNew/testres/test.json"));
		Config c = convertJsonToObject(clazz,json);
		System.out.println(c.getJavaConfig().getRisk_sdk_param());
	}
	
	/**
	 * Only public fields are found. A missing field or a value of the wrong type is printed and
	 * swallowed, so the target keeps its earlier value.
	 */
	private static void setField(Object target,String key,Object value) {
		try {
			target.getClass().getField(key).set(target, value);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * 转换json对象为java对象
     * @param clazz 类名
     * @param pvalue json字符串或JSONObject对象
     * @return 类的实例对象
     * @throws Exception
     */
    public static <T> T convertJsonToObject(Class<T> clazz, Object pvalue) throws Exception {
        T t;
        if (pvalue == null) {
            t = null;
        } else if (pvalue instanceof String && clazz != String.class) {
            // A string is parsed and handled by the JSONObject branch unless a String is wanted;
            // malformed text throws JSONException to the caller.
            JSONObject json = new JSONObject("" + pvalue);
            t = convertJsonToObject(clazz, json);
        } else if (pvalue instanceof JSONObject) {
            // The class needs an accessible no-argument constructor; if creation fails, the
            // exception propagates to the caller.
            t = clazz.newInstance();
            JSONObject json = (JSONObject) pvalue;
            Iterator<String> iterator = json.keys();
            String key;
            Object subPValue;
            Field field;
            while (iterator.hasNext()) {
                key = iterator.next();
                try {
                    // A key whose value cannot be read is skipped instead of aborting the whole
                    // object.
                    subPValue = json.get(key);
                } catch (JSONException e) {
                    EveriskLog.d("convertJsonToObject type JSONException , continue " + e.toString());
                    continue;
                }

                Object value;
                if (subPValue instanceof JSONObject) {
                	try {
                		// A nested object with no matching public field is ignored, along with
                		// everything under it.
                		field = clazz.getField(key);
                	}catch(Exception e) {
                		EveriskLog.d("convertJsonToObject getField Exception , continue " + e.toString());
                		continue;
                	}
                    value = convertJsonToObject(field.getType(), (JSONObject) subPValue);
                } else if(subPValue instanceof JSONArray){
                	Class listEleClass;
                    JSONArray jsonArray = (JSONArray) subPValue;
                    List list = new ArrayList();
                    try {
                    	field = clazz.getField(key);
                    }catch(Exception e) {
                		EveriskLog.d("convertJsonToObject getField Exception , continue " + e.toString());
                		continue;
                	}
                    Type gtype = field.getGenericType();
                    // The field must be declared with a type argument, as in List<Item>, so that
                    // Item becomes the class for every element.
                    listEleClass = (Class)((ParameterizedType)gtype).getActualTypeArguments()[0];
                    for(int i = 0;i < jsonArray.length(); i++) {
                    	try {
                    		// Each element recurses. A string element of a List<String> is kept as
                    		// is; otherwise it is parsed as a JSON object, and one that fails throws
                    		// JSONException and only that element is dropped.
                    		list.add(convertJsonToObject(listEleClass,jsonArray.get(i)));
                    	}catch(JSONException e) {
                    		EveriskLog.d("convertJsonToObject when list.add method JSONException , continue " + e.toString());
                    	}
                    }
                    value = list;
                } else {
                    // Strings, numbers, booleans and JSONObject.NULL are passed through unchanged,
                    // so the field's declared type must accept the exact runtime type the parser
                    // produced.
                    value = subPValue;
                }
                // Per-key errors stay local: setField logs them and the loop goes on with the next
                // key.
                setField(t, key, value);
            }
        } else {
            // Values that are neither objects nor strings to parse, and strings asked for as
            // String, are returned through an unchecked cast.
            t = (T)pvalue;
        }
        return t;
    }

    /**
     * 查询json对象，判断错误
     * @param jo JSONObject对象
     * @param fieldname 关键字
     * @param def 默认值，当查询不成功时返回该值
     * @return 查询到的值
     */
	public static <T> Object getJSONField(JSONObject jo, String fieldname,T def) {
		// The default is returned when the key is absent or its typed read fails. For example,
		// with a default of Integer 0 and a value of "abc", getInt throws, the error is logged,
		// and 0 comes back.
		Object ret = def;
		if (jo.has(fieldname)) {
			try {
				// A null default gives the raw, untyped value.
				if(def == null)
					ret = jo.get(fieldname);
				else if (def.getClass().equals(Integer.class))
					ret = jo.getInt(fieldname);
				else if (def.getClass().equals(Long.class))
					ret = jo.getLong(fieldname);
				else if (def.getClass().equals(Boolean.class))
					ret = jo.getBoolean(fieldname);
				else if (def.getClass().equals(JSONArray.class))
					ret = jo.getJSONArray(fieldname);
				else if (def.getClass().equals(String.class))
					ret = jo.getString(fieldname);
				else if (def.getClass().equals(Double.class))
					ret = jo.getDouble(fieldname);
				else if (def.getClass().equals(JSONObject.class))
					ret = jo.getJSONObject(fieldname);
				else {
					// Any other default class falls back to the untyped get, so the result may not
					// match the default's type.
					EveriskLog.d("get json field err,unknown class:"+ def.getClass().toString());
					ret = jo.get(fieldname);
				}
					
			} catch (Exception e) {
				EveriskLog.e("get json field failed:"+fieldname);
			}
		}
		return ret;
	}
}
