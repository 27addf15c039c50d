/*
 * Detects speed changes by polling a reading every cycle and pushing an "upload"/"speed0" event
 * with an acceleration or deceleration status. The constructor passes "accelerate" and 5 to
 * PeriodicChecker, registers a screen on/off receiver and starts a one-second timer. check() gives
 * up while the app is in the background or the screen is off; otherwise processData() takes the
 * reading through taskSpeed(). Three static or volatile flags are shared with the timer and
 * receiver, so a reading taken while the app left the foreground or the screen turned off is
 * dropped.
 */
package com.misarel.everisk.checkers.accelerate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.misarel.everisk.Agent;
import com.misarel.everisk.checkers.PeriodicChecker;
import com.misarel.everisk.checkers.accelerate.impl.AccelerateDetect;
import com.misarel.everisk.util.CurrentStateUtil;
import com.misarel.everisk.util.EveriskLog;
import com.misarel.everisk.util.FR;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AccelerateChecker extends PeriodicChecker {
    /**
     * Counters of positive and negative readings; each is cleared only when the other reaches 3,
     * and zero readings leave both alone.
     */
    private int accStatus = 0;
    private int decStatus = 0;

    /**
     * Cleared by ScreenReceiver and set again only by check(); processData() reads it after the
     * reading to drop readings taken while the screen went off.
     */
    private volatile boolean screenOn;
    private ScreenReceiver receiver;

    /**
     * foregroundCheck is true only while taskSpeed() runs, so the timer can clear
     * foregroundRunning if the app leaves the foreground mid-reading.
     */
    static volatile boolean foregroundRunning = false;
    static volatile boolean foregroundCheck = false;

    public AccelerateChecker() {
        super("accelerate", 5);
        AccelerateDetect.getInstance();
        receiver = new ScreenReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        // Every constructed checker registers its own receiver and starts its own timer.
        Agent.getContext().registerReceiver(receiver, filter);
        foregroundChecker();
    }

    @Override
    public void check() {
        try {
            EveriskLog.i("acceleratechecker check");
            // Both flags are refreshed here on every cycle before any reading is taken.
            if (!CurrentStateUtil.isAppForground(Agent.getContext())) {
                foregroundRunning = false;
                return;
            } else {
                foregroundRunning = true;
            }

            if(!CurrentStateUtil.isScreenOn(Agent.getContext())){
                screenOn = false;
                return;
            }else {
                screenOn = true;
            }

            // A null result means there is nothing to report this cycle.
            JSONObject jData= processData();
            if(null != jData) {
                push("upload", "speed0", jData.toString());
            }
        } catch (Exception e) {
            EveriskLog.e(e);
        }
    }

    public JSONObject processData() {
        foregroundCheck = true;
        JSONObject jData = null;
        int ret = taskSpeed();
        foregroundCheck = false;


        // Checked after the reading because the timer or the receiver may have cleared these flags
        // while taskSpeed() ran.
        if(foregroundRunning) {
            if(screenOn) {
                // A zero reading reports nothing and leaves both counters unchanged.
                if (ret == 0) {
                    jData = null;
                } else {
                    try {
                        jData = new JSONObject();
                        if (ret > 0) {
                            accStatus++;
                            // Readings +,0,+,+ give accStatus 1,1,2,3 and report at the third
                            // positive; a further positive makes 4 and returns null, so
                            // acceleration stays silent until decStatus reaching 3 resets
                            // accStatus.
                            if (accStatus == 3) {
                                decStatus = 0;
                                jData.put("status", "acceleration");
                            } else {
                                return null;
                            }
                        } else if (ret < 0) {
                            decStatus++;
                            if (decStatus == 3) {
                                accStatus = 0;
                                jData.put("status", "deceleration");
                            } else {
                                return null;
                            }
                        }

                        // The event always carries an empty "extra" object next to "status".
                        JSONObject extra = new JSONObject();
                        jData.put("extra", extra);
                    } catch (Exception e) {
                        EveriskLog.e(getName() + "processData->Error", e);
                        jData = null;
                    }
                }
            }else{EveriskLog.i("screen off during check");jData = null;}
        }else{EveriskLog.i("background during check");jData = null;}


        return jData;
    }

    /**
     * The task runs every 1000 ms with no initial delay and only acts while foregroundCheck is
     * set.
     */
    public static void foregroundChecker() {
        Timer foregroundChecker = new Timer();
        foregroundChecker.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run()
            {
                if(foregroundCheck) {
                    if (!CurrentStateUtil.isAppForground(Agent.getContext())) {
                        foregroundRunning = false;
                        return;
                    }
                }
            }
        }, 0, 1000);
    }

    /**
     * processData() treats a positive result as acceleration, a negative one as deceleration and
     * zero as normal.
     */
    public static int taskSpeed() {
        return FR.at();
    }

    public class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                EveriskLog.d("ACTION_SCREEN_OFF");
                // Only screen-off changes the flag; screen-on is left for the next check() to
                // detect through isScreenOn.
                screenOn = false;
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                EveriskLog.d("ACTION_SCREEN_ON");
            }
        }
    }
}
