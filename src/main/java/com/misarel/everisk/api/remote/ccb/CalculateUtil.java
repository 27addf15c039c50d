/*
 * Keeps process-wide flow-control state in one eagerly created instance: a policy-due flag and a
 * cached send frequency. A caller derives a target count with requestTicket, then passes the
 * current start count to needRequestPolicy, which either persists a count through ShareUtil or
 * raises the flag that getCanRequestPolicy reports.
 */
package com.misarel.everisk.api.remote.ccb;

import com.misarel.everisk.util.EveriskLog;
import com.misarel.everisk.util.ShareUtil;

import java.math.BigDecimal;

public class CalculateUtil {

    private static final CalculateUtil calculateUtil = new CalculateUtil();
    /**
     * Only ever set to true; nothing in this class clears it.
     */
    private boolean canRequestPolicy = false;
    /**
     * Zero means nothing cached yet.
     */
    private double sendFrequencyTime = 0d;

    private CalculateUtil() {

    }

    public static CalculateUtil getInstance() {
        return calculateUtil;
    }

    public boolean getCanRequestPolicy() {
        return canRequestPolicy;
    }

    /**
     * 计算拿到Ticket需要多少次
     */
    public int requestTicket(int tps, double baseNumber, double operand, double offset) {
        EveriskLog.d("requestTicket method called , tps = " + tps +
                " ,baseNumber = " + baseNumber + " ,operand = " + operand + " ,offset = " + offset);
        // Log base baseNumber of (tps + operand), plus offset, truncated: tps 98, operand 2, base
        // 10, offset 0.5 gives 2.5, so 2.
        double r1 = Math.log(tps + operand);
        double r2 = Math.log(baseNumber);
        int m = (int) (r1 / r2 + offset);
        EveriskLog.d("requestTicket count m = " + m);
        return m;
    }

    /**
     * 判断是否到达了需要重新请求策略的次数，否则保存当前启动次数
     */
    public void needRequestPolicy(int startTimes, int m) {
        EveriskLog.d("needRequestPolicy current times = " + startTimes + " ,count = " + m);
        if (startTimes != m) {
            // Stores the static CCBFlowControl.startTimes, not the startTimes argument.
            String times = "" + CCBFlowControl.startTimes;
            ShareUtil.SetString(ShareUtil.K_START_TIMES, times);
        } else {
            canRequestPolicy = true;
        }
    }

    /**
     * 重置保存的启动次数
     */
    public void resetCounter() {
        EveriskLog.d("resetCounter method called");
        try {
            String times = ShareUtil.GetString(ShareUtil.K_START_TIMES, null);
            if (times != null) {
                ShareUtil.clearShared(ShareUtil.K_START_TIMES);
            }
        } catch (Exception e) {
            EveriskLog.e(e);
        }
    }

    public double transferMsgFreToDouble(Object msgFre) {
        try {
            // Converts only while the cache is zero, so later arguments are ignored; an
            // unsupported type fails the cast, is logged, and the current cache is returned.
            if (msgFre != null && sendFrequencyTime == 0) {
                if (msgFre instanceof Integer) {
                    sendFrequencyTime = ((Integer) msgFre).doubleValue();
                } else if (msgFre instanceof BigDecimal) {
                    sendFrequencyTime = ((BigDecimal) msgFre).doubleValue();
                } else {
                    sendFrequencyTime = (double) msgFre;
                }
            }
        } catch (Exception e) {
            EveriskLog.e(e);
        }
        return sendFrequencyTime;
    }
}
