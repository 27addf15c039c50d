/*
 * Implements the reusable-info checks by delegating each one to a shared detector: root status to
 * the RootBeer instance obtained for the given context, and both the multi-open flag and the
 * multi-open JSON report to the MultiOpen instance.
 */
package com.misarel.everisk.infoManagerPlus.impl.reuseableinfo;

import android.content.Context;

import com.misarel.everisk.infoManagerPlus.IReuseableInfo;
import com.misarel.everisk.infoManagerPlus.impl.reuseableinfo.multiOpen.MultiOpen;
import com.misarel.everisk.infoManagerPlus.impl.reuseableinfo.root.RootBeer;

import org.json.JSONObject;

public class ReuseableInfoCollect implements IReuseableInfo {

    /**
     * 检测root
     */
    @Override
    public boolean isRoot(Context context) {
        return RootBeer.getInstance(context).isRooted();
    }

    /**
     * 是否多开
     */
    @Override
    public boolean isDoubleOpen(Context context) {
       return  MultiOpen.getInstance().isMultiOpen(context);
    }

    /**
     * 多开信息
     */
    @Override
    public JSONObject multiOpenCheck(Context context) {
        return MultiOpen.getInstance().multiOpenCheck(context);
    }
}
