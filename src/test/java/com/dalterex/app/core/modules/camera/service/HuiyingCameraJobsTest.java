package com.dalterex.app.core.modules.camera.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.dalterex.app.core.modules.camera.model.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import app.huiying.DevType9Router;
import standin.StandInCamera;

/**
 * The Huiying family's camera jobs (devType 9) through CameraService, against the stand-in camera;
 * the family is found only at the phone's gateway 192.168.201.1, which the address setting sends here.
 */
@RunWith(RobolectricTestRunner.class)
public class HuiyingCameraJobsTest {

    private StandInCamera camera;
    private CameraService service;

    @Before
    public void setUp() throws Exception {
        camera = new StandInCamera(StandInCamera.HUIYING);
        service = SdkStart.start(camera, 0);
        DhcpInfo dhcp = new DhcpInfo();
        // DhcpInfo holds the address with its first octet in the lowest byte, so 0x01c9a8c0 reads
        // c0, a8, c9, 01 from the low end.
        dhcp.gateway = 0x01c9a8c0; // 192.168.201.1
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
                .setDhcpInfo(dhcp);
    }

    @After
    public void tearDown() {
        SdkStart.stop(camera);
    }

    @Test
    public void connectReadsNameFirmwareAndRecordState() throws Exception {
        // Set before connecting, so the record state that the connect reads is already on.
        camera.setRecording(true);
        Device dev = SdkStart.connect(DevType9Router.class);
        assertEquals("STANDIN_HY", dev.ssid);
        assertEquals("12345678", dev.wifiPwd);
        assertEquals("SI9", dev.model);
        assertEquals("SI9_V1.0.0", dev.version);
        assertTrue(dev.recordInfo.isStarted);
    }

    @Test
    public void changesASettingWithItsValue() {
        Device dev = SdkStart.connect(DevType9Router.class);
        // The settings screen's choice: the third loop duration of the camera's menu.
        assertEquals(0, service.cmdSender.setVideoRecordFileDuration(dev, 2).code);
        assertEquals("3min", camera.getSetting("looping_video"));
        assertEquals(2, dev.params.recordFileDuration);
    }

    @Test
    public void listsTheAlbumAndDownloadsAClip() throws Exception {
        // A start followed by a stop leaves a recorded clip in DCIM/Video; its name is read from
        // the card because the camera chooses it.
        camera.setRecording(true);
        camera.setRecording(false);
        File clip = new File(camera.getCard(), "DCIM/Video").listFiles()[0];
        SdkStart.connect(DevType9Router.class);
        // The listed path has a leading slash that the card-relative path lacks.
        SdkStart.listAndDownload("/DCIM/Video/" + clip.getName(), Files.readAllBytes(clip.toPath()));
    }
}
