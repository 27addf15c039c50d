/*
 * Watches every activity of the app and shows the PageHijackChecker toast once the app has stayed
 * out of the foreground for 600 ms. Each pause schedules a main-thread task, and a following
 * resume or destroy cancels it, so moving between the app's own activities shows nothing. The
 * static flag and the pending handler and callback pair are shared by all activities, and each
 * call to start registers another set of callbacks.
 */
package com.misarel.everisk.checkers.pagehijack.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.misarel.everisk.checkers.pagehijack.PageHijackChecker;
import com.misarel.everisk.util.Utils;

import java.util.concurrent.atomic.AtomicBoolean;

public class PageHijacking {
    /**
     * Set to true only when the delayed task actually runs, and set back to false on resume or
     * destroy.
     */
    public static AtomicBoolean isBackground = new AtomicBoolean(false);
    private static Handler sHandler = null;
    private static Runnable sToastCallback = null;

    public static void start(Context context) {
        Application application = (Application) context.getApplicationContext();
        final Context applicationContext = application.getApplicationContext();
        //注册感知者 registerActivityLifecycleCallbacks
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                isBackground.set(false);
                // Both fields are cleared together so that a later resume or destroy with nothing
                // pending does nothing.
                if (sHandler != null && sToastCallback != null) {
                    //取消定时事件的触发
                    sHandler.removeCallbacks(sToastCallback);
                    sToastCallback = null;
                    sHandler = null;
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                //给Toast的任务取一个名字 Runnable 线程任务
                sToastCallback = new Runnable() {
                    @Override
                    public void run() {
                        //Toast方法
                        isBackground.set(true);
                        // The background flag is set whether or not the toast is enabled.
                        if (PageHijackChecker.isOpen) {
                            Utils.showToast(applicationContext, PageHijackChecker.toastMsg,PageHijackChecker.time, PageHijackChecker.gravity);//Custom Toast content, toast display time, Horizontal and vertical alignment values
                        }
                    }
                };
                sHandler = new Handler(Looper.getMainLooper());
                // For example, if activity A pauses at 0 ms and activity B resumes at about 300
                // ms, the task is removed before it runs; if nothing resumes by 600 ms, it runs.
                sHandler.postDelayed(sToastCallback, 600);
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                isBackground.set(false);
                if (sHandler != null && sToastCallback != null) {
                    //取消定时事件的触发
                    sHandler.removeCallbacks(sToastCallback);
                    sToastCallback = null;
                    sHandler = null;
                }
            }
        });
    }


}
