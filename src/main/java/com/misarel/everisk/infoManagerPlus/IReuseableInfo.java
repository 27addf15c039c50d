/*
 * Declares context-based checks of device and app traits: root status, a multi-open flag and a
 * JSON multi-open report.
 */
package com.misarel.everisk.infoManagerPlus;

import android.content.Context;

import org.json.JSONObject;

public interface IReuseableInfo {

    /**
     * 当前 应用/设备 自身特征/属性值
     */
    boolean isRoot(Context context);

    boolean isDoubleOpen(Context context);

    JSONObject multiOpenCheck(Context context);
}
