/*
 * Application entry that records a static instance and, only in the app's main process, creates
 * the main-thread Handler and an activity tracker registered for lifecycle callbacks. Secondary
 * processes return early from onCreate, so handler and activityTracker stay null there, and
 * waitAndExit may only be called in the main process. waitAndExit closes all tracked activities,
 * polls on a background thread until none remain, releases AppCore and then exits the process from
 * the main thread.
 */
package com.dalterex.app.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.dalterex.app.core.modules.base.DalterexSDK;

import app.bytes.Logger;
import app.core.AppCore;
import lifecycle.RemoteFileHelper;
import app.bytes.ThreadUtils;

/**
 * 应用入口，目前用于判断当前进程
 */
public class MyApplication extends MultiDexApplication {
    public static MyApplication instance;

    public RemoteFileHelper activityTracker;
    public Handler handler = null;

    public boolean restarting = false;
    public Activity currentActivity;

    public static boolean isInitStrictModeCheck;

    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    public String getAppPackage() {
        return getPackageName();
    }

    /**
     * Compares the package name with the running process name. When getCurrentProcessName finds no
     * entry and returns null, equals yields false, so the process is treated as secondary.
     */
    public boolean isMainProcess() {
        return getAppPackage().equals(getCurrentProcessName());
    }

    public void waitAndExit() {
        activityTracker.finishAllActivities();
        new Thread() {
            @Override
            public void run() {
                // Polls every 10 ms with no upper limit. If an activity never leaves the stack,
                // this thread never reaches release or exit.
                while (!activityTracker.isActivityStackEmpty()) {
                    ThreadUtils.sleep(10L);
                    Logger.w("MyApplication","activity is not empty ,wait 10ms.");
                }
                // A failure in release is logged and does not stop the exit.
                try {
                    AppCore.getInstance().release();
                } catch (Exception e) {
                    Logger.error("MyApplication", e);
                }

                restarting = false;
                // The handler was created on the main thread in onCreate, so exitProcess runs
                // there rather than on this worker thread.
                handler.post(this::exitProcess);
            }
            private void exitProcess() {
                System.exit(0);
            }
        }.start();
    }

    //获取当前进程名
    public String getCurrentProcessName() {
        // Scans the running app processes for this pid and returns null if none matches.
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : am.getRunningAppProcesses()) {
            if (processInfo.pid == pid) {
                return processInfo.processName;
            }
        }
        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The locale is refreshed only once AppCore reports that it is initialized.
        if (AppCore.getInstance().isInitialized()) {
            DalterexSDK.configMgr.updateAppLocale();
        }
    }

    @Override
    public void onCreate() {
        long startTime = System.currentTimeMillis();
        super.onCreate();
        // Assigned before the process check, so getInstance and getAppContext work in every
        // process.
        instance = this;

        if (!isMainProcess()) {
            return;
        }
        handler = new Handler();
        activityTracker = new RemoteFileHelper();
        registerActivityLifecycleCallbacks(activityTracker);
        Log.v("MyApplication","APP start cost--- onCreate：" + (System.currentTimeMillis() - startTime));
    }

}
