/*
 * Base class for SDK services. preInit registers the service with EventBus and runs the subclass's
 * init on the caller's thread. It then runs initDelay and initInnerDelay on a new background
 * thread. isInited turns true after initDelay, which is what DalterexSDK.getModule waits for, so
 * initInnerDelay may still be running when callers receive the service.
 */
package com.dalterex.app.core.modules.base;

import android.content.Context;

import org.greenrobot.eventbus.EventBus;

import app.bytes.Logger;
import app.bytes.NamedThread;

public abstract class AbsService {
    public final String TAG = this.getClass().getSimpleName();

    public final Context context;

    /**
     * Volatile because it is set on the background init thread and polled from other threads.
     */
    private volatile boolean isInited;

    public AbsService(Context ctx) {
        context = ctx;
    }

    /**
     * Invoked reflectively by DalterexSDK.destroy. Unregistering throws for services without
     * subscriber methods, and that is ignored.
     */
    private void destroy() {
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
        }

        onDestroy();
    }

    /**
     * call me before you use me
     */
    public void preInit() {
        // Cleared first, so after a repeated preInit the waiters block again until the new
        // initDelay finishes.
        isInited = false;
        try{
            EventBus.getDefault().register(this);
        }catch (Exception e){
            Logger.d(TAG,"this service without subscribe EventBus.");
        }

        init();
        Logger.d(TAG, "init done.");
        new NamedThread("sdk_asyn_init: " + getClass().getSimpleName()) {
            @Override
            public void vrun() {
                initDelay();
                Logger.d(TAG, "initDelay done.");
                isInited = true;  //初始化结束，才允许被调用
                initInnerDelay();
                Logger.d(TAG, "initInnerDelay done.");
            }

            @Override
            public void onEnd() {
                isInited = true;
            }
        }.start();
    }

    /**
     * 销毁服务时调用，用于清理
     */
    public abstract void onDestroy();


    /**
     * 同步初始化
     */
    public abstract void init();

    /**
     * 在后台线程中执行的延迟初始化
     */
    public abstract void initDelay();


    /**
     * 默认什么都没做
     */
    public void initInnerDelay() {
    }

    public boolean isInited() {
        return isInited;
    }
}
