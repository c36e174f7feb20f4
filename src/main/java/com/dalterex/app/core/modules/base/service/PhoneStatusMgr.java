/*
 * Tracks battery level, screen and keyguard state, and whether the app process is in the
 * foreground, and posts changes as PhoneEventBusMsg on the default EventBus. init() must run
 * first. It fetches the KeyguardManager, ActivityManager and PowerManager, creates the battery and
 * lock holders, registers both receivers and seeds the lock state. destroy() releases the wake
 * lock and unregisters both receivers. The battery receiver posts only when the new readings
 * differ from the stored ones. The lock receiver and updateRunSceneStatus hand their results to
 * one-second delayed workers that drop superseded events, and the getters return fresh copies
 * rather than the stored holders.
 */
package com.dalterex.app.core.modules.base.service;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.PowerManager;


import com.dalterex.app.core.fw.msg.PhoneEventBusMsg;
import com.dalterex.app.core.modules.base.model.BatteryInfo;
import com.dalterex.app.core.modules.base.model.ScreenLockInfo;

import org.greenrobot.eventbus.EventBus;

import app.util.StringUtils;
import app.bytes.ThreadUtils;

import java.lang.reflect.Method;
import java.util.List;

import app.bytes.Logger;
import app.bytes.NamedThread;
import common.DeviceCapabilities;

/**手机系统状态管理器
 * 包含：锁屏与常亮问题、电池状态、进程问题
 */

public class PhoneStatusMgr extends AbsMgr {

    private static final String TAG = ":phoneStatusMgr";
    private static boolean tagLockScene = true;//用于标识当前处理哪次消息
    /**
     * Volatile so that each sleeping lock worker reads the latest increment when it wakes, not a
     * value cached on its own thread.
     */
    private static volatile int lockSceneSeq = 0;//锁屏消息序号，只有最后一次消息会发送
    private static boolean tagRunScene = true;//用于标识当前处理哪次消息

    private PhoneService phoneService;
    private Context context;
    private KeyguardManager keyguardMgr;
    private ActivityManager activityMgr;
    /**
     * Starts as true, so isLastBgRun() reports background until the first run-scene worker posts.
     */
    private boolean isLastBgRun = true;
    /**
     * Null until init(); acquireWakeLock dereferences it, so init() must come first.
     */
    public PowerManager powerMrg;
    private PowerManager.WakeLock mWakeLock;
    /**
     * 记录手机电池状态，【变化后通过事件总线通知相关模块】
     */
    private BatteryInfo batteryInfo;
    /*** 手机广播：电池改变时 */
    private BroadcastReceiver batteryBroadRev = new BroadcastReceiver() {
        // Scratch holder reused on every broadcast, so it can be compared with the stored info
        // before anything is copied.
        BatteryInfo realInfo = new BatteryInfo();

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                // Missing extras read as level 0, scale 100 and status unknown; for example, level
                // 45 with scale 100 is 45 percent.
                realInfo.level = intent.getIntExtra("level", 0);
                realInfo.scale = intent.getIntExtra("scale", 100);
                realInfo.status = intent.getIntExtra("status", BatteryManager.BATTERY_STATUS_UNKNOWN);
                // The stored object is updated field by field, so its identity never changes after
                // init().
                if (!realInfo.equals(batteryInfo)) {
                    batteryInfo.level = realInfo.level;
                    batteryInfo.scale = realInfo.scale;
                    batteryInfo.status = realInfo.status;
                    // Posts a copy from getBatteryInfo, so subscribers cannot alter the stored
                    // readings.
                    EventBus.getDefault().post(new PhoneEventBusMsg<>(131073, getBatteryInfo()));
                }
            }
        }
    };
    /** 锁屏状态信息 */
    private ScreenLockInfo screenLockInfo;
    /** 手机屏幕：解锁状态监听 */
    private BroadcastReceiver lockStateRecv = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                screenLockInfo.isScrrenOn = false;
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                screenLockInfo.isScrrenOn = true;
            }
            // The keyguard flag is re-read for every action, so a USER_PRESENT broadcast changes
            // only this flag.
            screenLockInfo.isScreenLocking = keyguardMgr.inKeyguardRestrictedInputMode();

            if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                //用户解锁
            }
            // Every broadcast, USER_PRESENT included, restarts the one-second debounce.
            updateLockScreenStatus();
        }
    };

    public PhoneStatusMgr(PhoneService manager, Context context) {
        this.phoneService = manager;
        this.context = context;
    }

    /**
     * 通过事件总线通知屏幕锁屏状态变化
     * 延时1秒异步防抖处理，只发送最后一次状态
     */
    private void updateLockScreenStatus() {
        // Each call advances the shared sequence number, and the worker posts only if the number
        // still holds the value it captured when it wakes. Two events 0.3 s apart: the second
        // call advances the number, so only the second worker posts.
        tagLockScene = !tagLockScene;
        lockSceneSeq++;
        DeviceCapabilities.execute(new NamedThread("update_lock_scene_status") {

            // Captured when the worker object is built, on the calling thread right after the
            // increment.
            int need = lockSceneSeq;

            @Override
            public void vrun() {
                ThreadUtils.sleep(1000L);
                if (lockSceneSeq == need) {
                    // getScreenLockInfo queries the keyguard again at post time, so the posted
                    // lock flag reflects the state one second later, not the stored flag.
                    EventBus.getDefault().post(new PhoneEventBusMsg<>(131074, getScreenLockInfo()));
                }
            }
        });
    }

    /**
     * 初始化当前锁屏状态信息
     */
    private void initLockScreenStatus() {
        try {
            final Context context = this.context;
            final PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // isScreenOn is looked up by reflection. If the lookup or the invoke throws, the catch
            // below logs it, the holder keeps its defaults and no initial post is made.
            final Method isScreenOn = PowerManager.class.getMethod("isScreenOn");
            screenLockInfo.isScrrenOn = (boolean) isScreenOn.invoke(pm);
            screenLockInfo.isScreenLocking = keyguardMgr.inKeyguardRestrictedInputMode();
            // Sends the seeded state through the same debounce as the broadcasts.
            updateLockScreenStatus();
        } catch (Exception e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * 获取当前应用进程信息：进程名、进程pid等等
     *
     * @return
     */
    public RunningAppProcessInfo getProcessInfo() {
        // Matches only a process whose name equals the package name. Returns the first match, or
        // null when the list is null, empty or has no match.
        final String pkgName = context.getPackageName();
        List<RunningAppProcessInfo> appProcesses = activityMgr.getRunningAppProcesses();
        if (appProcesses != null && !appProcesses.isEmpty()) {
            RunningAppProcessInfo process = null;
            for (RunningAppProcessInfo item : appProcesses) {
                if (item.processName.equals(pkgName)) {
                    process = item;
                    break;
                }
            }
            return process;
        }
        return null;
    }

    /**
     * 进程是否为后台运行（前台或被锁屏清后台）
     *
     * @return
     */
    private boolean isBgRun(boolean compareInForeground, String pkgName) {
        // A null or empty name falls back to this app's own package.
        if (StringUtils.isEmpty(pkgName)) {
            pkgName = context.getPackageName();
        }
        List<RunningAppProcessInfo> appProcesses = activityMgr.getRunningAppProcesses();
        if (appProcesses != null && !appProcesses.isEmpty()) {
            RunningAppProcessInfo process = null;
            for (RunningAppProcessInfo item : appProcesses) {
                if (item.processName.equals(pkgName)) {
                    process = item;
                    break;
                }
            }
            if (process != null) {
                //进程不在前台，或处于锁屏受限输入状态，都视为后台运行
                boolean processBg = compareInForeground ? (process.importance != RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                        : (process.importance != RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
                // For example, a foreground process with the keyguard still restricting input
                // counts as background.
                boolean lockScene = keyguardMgr.inKeyguardRestrictedInputMode();

                Logger.info(TAG, "process.importance: " + process.importance + "  RestrictedInputMode: " + lockScene);

                return processBg || lockScene;
            }
        }
        // A process that is not listed, or an empty list, is reported as not running in the
        // background.
        return false;
    }

    /**
     * 判断进程是否存活
     *
     * @return
     */
    public boolean isProcessLive(String pkgName) {
        // An empty name returns false without querying the ActivityManager.
        if (StringUtils.isEmpty(pkgName)) {
            return false;
        }
        List<RunningAppProcessInfo> appProcesses = activityMgr.getRunningAppProcesses();
        if (appProcesses != null && !appProcesses.isEmpty()) {
            for (RunningAppProcessInfo item : appProcesses) {
                if (item.processName.equals(pkgName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断进程是否为后台运行（前台或被锁屏清后台）
     *
     * @return
     */
    public boolean isProcessBgRunning(String pkgName) {
        if (StringUtils.isEmpty(pkgName)) {
            return false;
        }
        return isBgRun(true, pkgName);
    }

    /**
     * 判断当前应用进程是否为后台运行
     *
     * @return
     */
    public boolean isProcessBgRunning() {
        return isBgRun(true, null);
    }

    /**
     * 判断当前应用是否为后台运行
     *
     * @return
     */
    public boolean isBgRunning() {
        return isBgRun(false, null);
    }

    public boolean isLastBgRun() {
        return isLastBgRun;
    }

    /**
     * 通过事件总线通知应用前后台运行状态变化
     * 延时1秒异步防抖处理，只发送最后一次状态
     */
    public void updateRunSceneStatus() {
        // The worker posts only if the toggle still holds the value it captured. With two calls
        // 0.4 s apart, the second call flips the value back, so the first worker skips and only
        // the second posts.
        tagRunScene = !tagRunScene;

        try {
            new NamedThread("update_run_scene_status") {

                boolean need = tagRunScene;

                @Override
                public void vrun() {
                    ThreadUtils.sleep(1000L);
                    if (tagRunScene == need) {
                        // The state is sampled after the delay, and isLastBgRun is updated before
                        // the post. The message carries the negation, which is true when the app
                        // is in the foreground.
                        final boolean bgRun = isBgRunning();
                        final boolean lastVal = isLastBgRun;
                        isLastBgRun = bgRun;
                        EventBus.getDefault().post(new PhoneEventBusMsg<>(131075, !isLastBgRun));
                    }
                }
            }.start();
        } catch (Exception e) {
            Logger.exception(TAG, e);
        }
    }

    public void acquireWakeLock() {
        // The lock is created once and reused. PARTIAL_WAKE_LOCK keeps the CPU running with the
        // screen allowed off, and ON_AFTER_RELEASE resets the user-activity timer when the lock is
        // released.
        if (mWakeLock == null) {
            mWakeLock = powerMrg.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK |
                    PowerManager.ON_AFTER_RELEASE, TAG);
        }
        mWakeLock.acquire();//默认无参数一直锁定cpu,即需要自己手动释放！若传入时间则会在对应时间释放
    }

    public void releaseWakeLock() {
        if (mWakeLock != null) {
            // Clearing the reference makes the next acquireWakeLock build a new lock.
            mWakeLock.release();//unwake
            mWakeLock = null;
        }
    }

    public BatteryInfo getBatteryInfo() {
        // Returns a new object, so callers never hold the stored instance.
        return new BatteryInfo(batteryInfo.level, batteryInfo.scale, batteryInfo.status);
    }

    public ScreenLockInfo getScreenLockInfo() {
        // The lock flag comes from the keyguard now, not from the stored holder.
        return new ScreenLockInfo(screenLockInfo.isScrrenOn, keyguardMgr.inKeyguardRestrictedInputMode());
    }

    @Override
    public void destroy() {
        // Both receivers must have been registered by init(); unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        releaseWakeLock();
        context.unregisterReceiver(batteryBroadRev);
        context.unregisterReceiver(lockStateRecv);
    }

    @Override
    public void init() {
        // The receivers read keyguardMgr, so it is assigned before either is registered.
        keyguardMgr = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        activityMgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        powerMrg = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        batteryInfo = new BatteryInfo();
        screenLockInfo = new ScreenLockInfo();
        //电池状态监听广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        //屏幕锁屏相关状态监听
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        // A priority of 800 places this receiver ahead of lower-priority receivers when a
        // broadcast is delivered in order.
        intentFilter.setPriority(800);
        // ACTION_BATTERY_CHANGED is sticky, so registration soon delivers the current reading and
        // triggers the first battery post.
        registerExported(batteryBroadRev, filter);
        registerExported(lockStateRecv, intentFilter);
        // Seeded after registration so that the initial post uses live keyguard state.
        initLockScreenStatus();
    }

    /**
     * ContextCompat.registerReceiver(..., RECEIVER_EXPORTED) of androidx.core 1.9, which this
     * build's androidx.core (1.1, the newest whose resources Debian's aapt reads) lacks.
     */
    private void registerExported(BroadcastReceiver receiver, IntentFilter filter) {
        // The flag argument exists from API 33. Earlier releases use the two-argument form, under
        // which dynamically registered receivers are exported.
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }


}
