package com.dalterex.app.core.modules.camera.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dalterex.app.ScreenStart;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.ui.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import app.net.AddressUtil;
import standin.StandInCamera;

/**
 * Events an NVT camera (devType 1) pushes over its mail socket, which the app opens after the
 * connect: the stand-in camera answers the commands, and the test is the camera's mail socket.
 */
@RunWith(RobolectricTestRunner.class)
public class NvtPushedEventsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StandInCamera camera;
    private ServerSocket mail;
    private CameraService service;

    @Before
    public void setUp() throws Exception {
        ScreenStart.watchHosts();
        camera = new StandInCamera(StandInCamera.NVT, tmp.newFolder("card"));
        AddressUtil.deviceAddress = "127.0.0.1:" + camera.start(0);
        mail = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        mail.setSoTimeout(10000);
        MyApplication app = SdkStart.start();
        ScreenStart.wifiGatewayHere(app);
        service = DalterexSDK.getModule(CameraService.class);
    }

    @After
    public void tearDown() throws Exception {
        if (service != null && service.curConnectedDevice != null) {
            service.deviceDisconnect(service.curConnectedDevice);
        }
        mail.close();
        camera.stop();
        AddressUtil.deviceAddress = System.getProperty("dalterex.device.address", "");
        SdkStart.stop();
        ScreenStart.assertHostsLocal();
        assertEquals(Collections.emptyList(), SdkStart.crashes);
    }

    @Test
    public void recordingStoppedOnTheCameraReachesTheDevice() throws Exception {
        // As ConnectCameraTask; the camera's mail socket is the test's.
        Device dev = service.deviceDiscover(null);
        assertNotNull(dev);
        dev.mailSocketPort = mail.getLocalPort();
        SdkStart.connect(dev);
        assertTrue(dev.recordInfo.isStarted);
        try (Socket s = mail.accept(); OutputStream out = s.getOutputStream()) {
            // The camera stopped recording (its button): notify 3020 with status 2.
            out.write(("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<Function>\n<Cmd>3020</Cmd>\n"
                    + "<Status>2</Status>\n</Function>").getBytes(StandardCharsets.UTF_8));
            out.flush();
            SdkStart.waitFor("recording stopped", () -> !dev.recordInfo.isStarted);
        }
    }
}
