package com.dalterex.app.core.modules.camera.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dalterex.app.ScreenStart;
import com.dalterex.app.core.fw.db.DatabaseInitializer;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.album.service.RemoteResService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.AbsDeviceRouter;
import com.dalterex.app.core.modules.base.service.ConfigMgr;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.ui.MyApplication;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.core.AppCore;
import app.net.AddressUtil;
import app.startup.AppInitializer;
import remote.RemoteRequest;
import standin.StandInCamera;

/**
 * The SDK's start as SplashActivity runs it (see AppInitializerTest), with the stand-in camera, and
 * the camera jobs the family tests share; {@link #stop()} releases it as MyApplication.waitAndExit
 * does.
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

    /**
     * The stand-in camera on 127.0.0.1:port (0: any free port) as the camera address, then the
     * SDK's start with the phone's Wi-Fi gateway on this machine; every connection is watched.
     */
    static CameraService start(StandInCamera camera, int port) throws Exception {
        ScreenStart.watchHosts();
        AddressUtil.deviceAddress = "127.0.0.1:" + camera.start(port);
        ScreenStart.wifiGatewayHere(start());
        return DalterexSDK.getModule(CameraService.class);
    }

    /**
     * Disconnects a connected camera, stops the stand-in and the SDK: no connection left this
     * machine, and no background job failed.
     */
    static void stop(StandInCamera camera) {
        CameraService service = DalterexSDK.getModule(CameraService.class);
        if (service != null && service.curConnectedDevice != null) {
            service.deviceDisconnect(service.curConnectedDevice);
        }
        camera.stop();
        AddressUtil.deviceAddress = System.getProperty("dalterex.device.address", "");
        stop();
        ScreenStart.assertHostsLocal();
        assertEquals(Collections.emptyList(), crashes);
    }

    /**
     * CameraAlbumActivity's list (the camera into playback), then FileDownloadActivity's download
     * of the clip listed at remoteUrl, which reaches the phone whole; returns the listed clip.
     */
    static RemoteFile listAndDownload(String remoteUrl, byte[] clip) throws InterruptedException, IOException {
        RemoteResService remote = DalterexSDK.getModule(AlbumService.class).remoteResService;
        remote.refreshCameraFileListAndChangModeToPlayback(true);
        assertEquals(CameraService.CAMERA_PLAYBACK_MODE, DalterexSDK.getModule(CameraService.class).curWorkMode);
        RemoteFile[] video = new RemoteFile[1];
        waitFor("the clip listed", () -> {
            for (RemoteFile f : remote.getRecyclerVideoList()) {
                video[0] = remoteUrl.equals(f.remoteUrl) ? f : video[0];
            }
            return video[0] != null;
        });
        RemoteFile listed = video[0];
        DalterexSDK.getModule(AlbumService.class).cameraDownloadMgr.downloadFile(
                new ArrayList<>(Collections.singletonList(listed)), true, true);
        waitFor("download finished", () -> listed.downStatus == 4 || listed.downStatus == 5);
        assertEquals(4, listed.downStatus);
        assertArrayEquals(clip, Files.readAllBytes(new File(listed.downloadPath).toPath()));
        return listed;
    }

    /** As ConnectCameraTask: discover the camera on the phone's Wi-Fi, then connect it. */
    static Device connect() {
        Device dev = DalterexSDK.getModule(CameraService.class).deviceDiscover(null);
        assertNotNull("camera found", dev);
        return connect(dev);
    }

    /** As {@link #connect()}; the family's router drives the camera. */
    static Device connect(Class<? extends AbsDeviceRouter> router) {
        Device dev = connect();
        assertTrue(router.getName(), router.isInstance(DalterexSDK.getModule(CameraService.class).deviceRouter));
        return dev;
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
