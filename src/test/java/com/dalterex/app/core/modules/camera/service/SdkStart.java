package com.dalterex.app.core.modules.camera.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dalterex.app.core.fw.db.DatabaseInitializer;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.ConfigMgr;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.ui.MyApplication;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.core.AppCore;
import app.startup.AppInitializer;
import remote.RemoteRequest;

/**
 * The SDK's start as SplashActivity runs it (see AppInitializerTest), shared by the camera
 * family tests; {@link #stop()} releases it as MyApplication.waitAndExit does.
 */
final class SdkStart {

    /** Failures of the SDK's background threads, collected instead of ending the process. */
    static final List<Throwable> crashes = Collections.synchronizedList(new ArrayList<>());
    private static Thread.UncaughtExceptionHandler oldHandler;

    private SdkStart() {
    }

    static MyApplication start() throws InterruptedException {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        DatabaseInitializer.init(app, app.getPackageName() + "_dalterex_params");
        ConfigMgr.initLanguageForSplash(app);
        AppInitializer initializer = new AppInitializer(app);
        oldHandler = Thread.getDefaultUncaughtExceptionHandler();
        initializer.prepare();
        app.restarting = true;
        crashes.clear();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        initializer.preload();
        initializer.initialize();
        joinThreads("sdk_asyn_init", "UpdateService_");
        return app;
    }

    static void stop() {
        AppCore.getInstance().release();
        Thread.setDefaultUncaughtExceptionHandler(oldHandler);
    }

    /** As ConnectCameraTask: discover the camera on the phone's Wi-Fi, then connect it. */
    static Device connect() {
        Device dev = DalterexSDK.getModule(CameraService.class).deviceDiscover(null);
        assertNotNull("camera found", dev);
        return connect(dev);
    }

    /** ConnectCameraTask's connect of a discovered camera: its setting table, then the connect. */
    static Device connect(Device dev) {
        DalterexSDK.settingTable = RemoteRequest.getInstance().loadSettingTable(dev);
        DalterexSDK.getModule(CameraService.class).deviceConnect(dev);
        assertTrue("connected, uCode " + dev.uCode, dev.isConnected());
        return dev;
    }

    /** Polls until done holds; past 20 seconds the test fails with what. */
    static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue(what, System.currentTimeMillis() < deadline);
            Thread.sleep(50);
        }
    }

    static void joinThreads(String... prefixes) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            for (String prefix : prefixes) {
                if (t.getName().startsWith(prefix)) {
                    t.join(Math.max(1, deadline - System.currentTimeMillis()));
                    assertFalse(t.getName() + " still running", t.isAlive());
                }
            }
        }
    }
}
