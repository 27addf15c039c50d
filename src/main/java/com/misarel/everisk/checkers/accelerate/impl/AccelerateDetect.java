/*
 * Singleton that judges whether time-driven events arrive too late or too early compared with an
 * expected interval. Each pushTimeEvent() call measures the gap since the previous call and moves
 * a five-state machine one step: two gaps in a row outside the ±20% window are needed to reach
 * ACCELERATING or DECELERATING, and each gap inside the window steps one level back toward NORMAL.
 * The returned JSON carries "code" and, on reaching or leaving an extreme state, a "status". The
 * timestamp and state persist across calls in the one shared instance.
 */
package com.misarel.everisk.checkers.accelerate.impl;

import com.misarel.everisk.util.EveriskLog;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AccelerateDetect {
    private static AccelerateDetect instance = new AccelerateDetect();
    /**
     * Half-width of the accepted window as a fraction of the interval: 0.20 accepts gaps from 80%
     * to 120% of it.
     */
    private double floatingRatio = 0.20;// 阈值百分比
    /**
     * Zero marks that no event has been seen yet, so the first call only records a timestamp.
     */
    private long lastTimeStamp = 0;
    private AccelerateState eState = AccelerateState.NORMAL;

    private AccelerateDetect() {

    }

    public AccelerateState getCurrentState() {
        return eState;
    }

    /**
     * 获取AccelerateDetect单例
     *
     * @return AccelerateDetect单例
     */
    public static AccelerateDetect getInstance() {
        return instance;
    }

    /**
     * 根据时间差推动加速检测事件
     */
    public JSONObject pushTimeEvent(int interval) {
        // The interval is multiplied by 1000, so it is taken in seconds; interval 5 gives a high
        // line of 6000 ms and a low line of 4000 ms.
        float highWaterLine = (float) ((1.0 + floatingRatio) * (float) interval) * 1000;
        float lowWaterLine = (float) ((1.0 - floatingRatio) * (float) interval) * 1000;

        JSONObject result = new JSONObject();

        try {
            // The first call returns {"code":1} and leaves the state unchanged.
            if (0 == lastTimeStamp) {
                lastTimeStamp = System.currentTimeMillis();
                result.put("code", 1);
                String.format(Locale.US, "accelerateDetect:initialize timestamp to %d", lastTimeStamp);
            } else {
                long curTimestamp = System.currentTimeMillis();
                // Comparing curTimestamp with lastTimeStamp plus a line is the same as comparing
                // delta with that line truncated to long.
                long assumedHighLine = lastTimeStamp + (long) highWaterLine;
                long assumedLowLine = lastTimeStamp + (long) lowWaterLine;
                long delta = curTimestamp - lastTimeStamp;
                // Updated before the state decision so that the next call always measures from
                // this event.
                lastTimeStamp = curTimestamp;

                AccelerateState eOldState = eState;

                String strTrace = String.format(Locale.US, "state:%s, delta:%d, cur: %d, high: %d, low: %d , cur>high:%b, cur<low:%b",
                        eState.toString(), delta, curTimestamp, assumedHighLine, assumedLowLine, curTimestamp > assumedHighLine, curTimestamp < assumedLowLine);
                EveriskLog.d(strTrace);

                // Gap too long: NORMAL goes to ACCE_MONITORING and a second long gap reaches
                // ACCELERATING; the ACCELERATING and both deceleration states stay where they are.
                if (curTimestamp > assumedHighLine) {
                    // 间隔超过上限
                    switch (eState) {
                        case NORMAL:
                            eState = AccelerateState.ACCE_MONITORING;
                            break;
                        case ACCE_MONITORING:
                            eState = AccelerateState.ACCELERATING;
                            break;
                        default:
                            break;
                    }
                } else if (curTimestamp < assumedLowLine) {//接近减速阈值
                    // Gap too short mirrors the long case: NORMAL, then DECE_MONITORING, then
                    // DECELERATING, while acceleration states stay put.
                    switch (eState) {
                        case NORMAL:
                            eState = AccelerateState.DECE_MONITORING;
                            break;
                        case DECE_MONITORING:
                            eState = AccelerateState.DECELERATING;
                            break;
                        default:
                            break;
                    }
                } //回归正常速度区间
                else if (eState != AccelerateState.NORMAL) {
                    // An in-window gap steps back one level, so leaving ACCELERATING takes one
                    // normal gap to ACCE_MONITORING and a second one to NORMAL.
                    switch (eState) {
                        case ACCE_MONITORING:
                            eState = AccelerateState.NORMAL;
                            break;
                        case DECE_MONITORING:
                            eState = AccelerateState.NORMAL;
                            break;
                        case ACCELERATING:
                            // 处于加速状态，进入加速监控
                            eState = AccelerateState.ACCE_MONITORING;
                            break;
                        case DECELERATING:
                            eState = AccelerateState.DECE_MONITORING;
                            break;
                        default:
                            break;
                    }
                }

                if (eState != eOldState) {
                    // 状态改变 eg:正常 -> 加速
                    String strEventChange = String.format(Locale.US, "accelerateDetect:state change from %s --> %s", eOldState.toString(), eState.toString());
                    EveriskLog.d(strEventChange);
                    // "normal" is written when leaving an extreme state; a later put on the same
                    // key would replace it if the new state were also extreme.
                    if (eOldState == AccelerateState.ACCELERATING) {
                        result.put("status", "normal");
                    } else if (eOldState == AccelerateState.DECELERATING) {
                        result.put("status", "normal");
                    }


                    if (eState == AccelerateState.ACCELERATING) {
                        result.put("status", "acceleration");

                    } else if (eState == AccelerateState.DECELERATING) {
                        result.put("status", "deceleration");
                    }

                    // "code" 0 is set only when the state changed; a call with no change returns
                    // an empty object.
                    result.put("code", 0);
                } else {
                    // 状态无变化、 返回保持在原来的状态
                    String str = String.format(Locale.US, "state no change:%s", eState.toString());
                    EveriskLog.d(str);
                }
            }
        } catch (JSONException e) {
            // The partly filled result is still returned after a JSON error.
            EveriskLog.d(e.getMessage());
            EveriskLog.d(e.getStackTrace());
        }
        return result;
    }
}
