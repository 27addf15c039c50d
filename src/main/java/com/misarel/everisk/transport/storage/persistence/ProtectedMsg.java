/*
 * Stores a checker message with its four text fields passed through ReflectManager.encrypt, and
 * rebuilds a CheckerMsg through ReflectManager.decrypt. Two static caches shared by all instances
 * avoid repeat calls. Controller and checker names go into a map that lasts for the process.
 * Message and header go into a short list whose pairs are used up by the first matching decrypt.
 */
package com.misarel.everisk.transport.storage.persistence;

import android.util.Pair;

import com.misarel.everisk.checkers.CheckerMsg;
import com.misarel.everisk.util.EveriskLog;
import com.misarel.everisk.util.ReflectManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ProtectedMsg {
    public final String id;
    public final String controllerName;
    public final String checkerName;
    public final String message;
    public final String header;

    public ProtectedMsg(String id, String controllerName, String checkerName, String message, String header) {
        super();
        this.id = id;
        this.controllerName = controllerName;
        this.checkerName = checkerName;
        this.message = message;
        this.header = header;
    }

    /**
     * The id is copied unchanged; only the text fields are transformed.
     */
    public ProtectedMsg(CheckerMsg checkerMsg) {
        super();
        this.id = checkerMsg.id;
        this.controllerName = encrypt(checkerMsg.controllerName, true);
        this.checkerName = encrypt(checkerMsg.checkerName, true);
        this.message = encrypt(checkerMsg.message, false);
        this.header = encrypt(checkerMsg.header, false);
    }
    
    /**
     * Reads protol_type from the decoded header. A header that is not valid JSON, or any other
     * exception, is logged and yields null instead of propagating.
     */
    public CheckerMsg createCheckerMsg() {
        try {
            String controller = decrypt(controllerName, true);
            String checker = decrypt(checkerName, true);
            String plainMessage = decrypt(message, false);
            String plainHeader = decrypt(header, false);
            String protoltype = new JSONObject(plainHeader).optString("protol_type");
            return new CheckerMsg(plainMessage, plainHeader, checker, protoltype, controller, true, id);
        } catch (Exception e) {
            EveriskLog.e("ProtectedMsg decrypt exception " + e);
            return null;
        }
    }
    
    
    /**
     * Maps plaintext to ciphertext for names that repeat across messages; entries are never
     * evicted.
     */
    private static final Map<String, String> alwaysCacheMap = new HashMap<>();
    /**
     * Plaintext and ciphertext pairs for bodies and headers, oldest first.
     */
    private static final List<Pair<String, String>> onceCacheList = new ArrayList<>(); 
    private static int ONCE_CACHE_MAX = 5;
    /**
     * A null result is not cached, so the get below returns null and the next call tries again.
     */
    private String encrypt(String string, boolean alwayUseCache) {
        if (alwayUseCache) {
            synchronized (alwaysCacheMap) {
                if (!alwaysCacheMap.containsKey(string)) {
                    String result = ReflectManager.encrypt(string);
                    if (null != result)
                        alwaysCacheMap.put(string, result);
                }
                return alwaysCacheMap.get(string);
            }
        } else {
            String result = ReflectManager.encrypt(string);
            synchronized (onceCacheList) {
                // The size check runs before the add, so the list holds at most six pairs. At size
                // 6 one pair is dropped, and the new pair brings it back to 6.
                if (onceCacheList.size() > ONCE_CACHE_MAX)
                    onceCacheList.remove(0);
                onceCacheList.add(new Pair<String, String>(string, result));
            }
            return result;
        }
    }
    private String decrypt(String string, boolean alwayUseCache) {
        if (alwayUseCache) {
            synchronized(alwaysCacheMap) {
                String result = null;
                // The cache is keyed by plaintext, so finding a ciphertext means scanning the
                // values.
                for (Map.Entry<String, String> entry : alwaysCacheMap.entrySet()) {
                    if (entry.getValue().equals(string)) {
                        result = entry.getKey();
                        break;
                    }
                }
                if (result == null) {
                    result = ReflectManager.decrypt(string);
                    if (null != result)
                        alwaysCacheMap.put(result, string);
                }
                return result;
            }
        } else {
            synchronized (onceCacheList) {
                String result = null;
                Iterator<Pair<String, String>> iter = onceCacheList.iterator();
                while (iter.hasNext()) {
                    Pair<String, String> pair = iter.next();
                    if (pair.second.equals(string)) {
                        result = pair.first;
                        // The matched pair is removed, so each cached body or header saves at most
                        // one decrypt call.
                        iter.remove();
                        break;
                    }
                }
                if (null == result)
                    result = ReflectManager.decrypt(string);
                return result;
            }
        }
    }
}
