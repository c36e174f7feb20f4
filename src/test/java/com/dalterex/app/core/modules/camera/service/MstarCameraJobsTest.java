package com.dalterex.app.core.modules.camera.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.ui.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import app.net.AddressUtil;
import standin.StandInCamera;

/**
 * The MStar family's camera jobs (devType 2), each run from CameraService as the app calls it,
 * against the stand-in camera on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class MstarCameraJobsTest {

    private StandInCamera camera;
    private CameraService service;

    @Before
    public void setUp() throws Exception {
        camera = new StandInCamera(StandInCamera.MSTAR, null);
        AddressUtil.deviceAddress = "127.0.0.1:" + camera.start(0);
        MyApplication app = SdkStart.start();
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007f; // 127.0.0.1, as WifiManager gives it
        Shadows.shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        service = DalterexSDK.getModule(CameraService.class);
    }

    @After
    public void tearDown() {
        SdkStart.stop();
        AddressUtil.deviceAddress = "";
        camera.stop();
    }

    private Device connect() {
        Device dev = service.deviceDiscover(null);
        assertNotNull("the stand-in camera was detected", dev);
        assertEquals(2, dev.devType);
        service.deviceConnect(dev);
        return dev;
    }

    @Test
    public void detectAndConnect() {
        Device dev = connect();
        assertTrue(dev.isConnected());
        assertEquals(dev, service.curConnectedDevice);
    }
}
