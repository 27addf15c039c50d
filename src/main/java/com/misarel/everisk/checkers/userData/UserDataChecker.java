package com.misarel.everisk.checkers.userData;

import com.misarel.everisk.checkers.PeriodicChecker;
import com.misarel.everisk.util.EveriskLog;
import com.misarel.everisk.util.ReflectManager;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDataChecker extends PeriodicChecker {

    private static Map<String, List<?>> userObjDataMap = null;
    private static Map<String, List<?>> userJsonObjDataMap = null;
    private static Map<String, List<?>> userDataMap = null;
    /**
     * Last JSON item sent, shared by every instance and checked against each new item so an
     * unchanged item is not sent again.
     */
    public static volatile JSONObject userJsonData = null;

    public UserDataChecker() {
        super("user_data", 10);
    }

    @Override
    public void check() {
        synchronized (this) {
            try {
                // Each map is fetched only while its field is null; after that, later runs reuse
                // the same reference.
                if (userDataMap == null) {
                    userDataMap = (Map) ReflectManager.getUserExtraDataMaps();
                }
                if (userObjDataMap == null) {
                    userObjDataMap = (Map) ReflectManager.getUserExtraObjDataMaps();
                }
                if (userJsonObjDataMap == null) {
                    userJsonObjDataMap = (Map) ReflectManager.getUserExtraJsonObjDataMaps();
                }
                // Items are sent one by one, and only when they differ from the last item sent. So
                // A, A, B sends twice, but A, B, A sends three times.
                if (userJsonObjDataMap != null && !userJsonObjDataMap.isEmpty()) {
                    EveriskLog.d("userdata = " + userJsonObjDataMap.toString());
                    Set<String> userdataMapKeys = userJsonObjDataMap.keySet();
                    Iterator<String> userdataMapIter = userdataMapKeys.iterator();
                    while (userdataMapIter.hasNext()) {
                        String userdataMapKey = userdataMapIter.next();
                        List<JSONObject> list = (List<JSONObject>) userJsonObjDataMap.get(userdataMapKey);
                        for (JSONObject item : list) {
                            if (userJsonData == null) {
                                sendData(item);
                                userJsonData = item;
                            } else {
                                if (!isEqual(userJsonData, item)) {
                                    sendData(item);
                                    userJsonData = item;
                                }
                            }
                        }
                        // Dropping the key once its items are handled keeps the next run from
                        // sending them again.
                        userdataMapIter.remove();
                    }
                }
                // Each key from both maps becomes one {key: [items]} object, e.g. key "k" with
                // "a", "b" gives {"k":["a","b"]}.
                JSONArray userData = new JSONArray();
                JSONObject data;
                JSONArray array;
                JSONObject userDataMsg = new JSONObject();
                if (userObjDataMap != null && !userObjDataMap.isEmpty()) {
                    EveriskLog.d("userdata = " + userObjDataMap.toString());
                    Set<String> userdataMapKeys = userObjDataMap.keySet();
                    Iterator<String> userdataMapIter = userdataMapKeys.iterator();
                    while (userdataMapIter.hasNext()) {
                        String userdataMapKey = userdataMapIter.next();
                        data = new JSONObject();
                        List<JSONObject> list = (List<JSONObject>) userObjDataMap.get(userdataMapKey);
                        array = new JSONArray();
                        for (JSONObject item : list) {
                            array.put(item);
                        }
                        data.put(userdataMapKey, array);
                        userData.put(data);
                        userdataMapIter.remove();
                    }
                }

                if (userDataMap != null && !userDataMap.isEmpty()) {
                    EveriskLog.d("userdata = " + userDataMap.toString());
                    Set<String> userdataMapKeys = userDataMap.keySet();
                    Iterator<String> userdataMapIter = userdataMapKeys.iterator();
                    while (userdataMapIter.hasNext()) {
                        String userdataMapKey = userdataMapIter.next();
                        data = new JSONObject();
                        List<String> list = (List<String>) userDataMap.get(userdataMapKey);
                        array = new JSONArray();
                        for (String item : list) {
                            array.put(item);
                        }
                        data.put(userdataMapKey, array);
                        userData.put(data);
                        userdataMapIter.remove();
                    }
                }
                // With no entries in either map, user_data stays unset.
                if (userData.length() > 0) {
                    userDataMsg.put("user_data", userData);
                    sendData(userDataMsg);
                }
            } catch (JSONException e) {
                EveriskLog.d("send userdataMsg JSONException " + e.toString());
            }
        }
    }

    private void sendData(JSONObject msg) {
        if (msg != null && msg.length() > 0) {
            EveriskLog.d("UserDataChecker userdataMsg = " + msg.toString());
            push("upload", "userdata", msg.toString());
        }
    }

    // Shallow comparison: both objects must have the same keys with equal values.
    private boolean isEqual(JSONObject first, JSONObject second) {
        // A JSONException leaves the result true, so the item counts as unchanged and is not sent.
        try {
            Iterator<String> iteratorA = first.keys();
            while (iteratorA.hasNext()) {
                String key = iteratorA.next();
                if (second.has(key)) {
                    // Values are compared with equals, so nested values count as equal only if
                    // their own equals says so.
                    if (!first.get(key).equals(second.get(key))) {
                        return false;
                    }
                } else {
                    return false;
                }
            }
            // This second pass catches keys present only in second; without it, a superset of
            // first would compare equal.
            Iterator<String> iteratorB = second.keys();
            while (iteratorB.hasNext()) {
                String key = iteratorB.next();
                if (!first.has(key)) {
                    return false;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }
}
