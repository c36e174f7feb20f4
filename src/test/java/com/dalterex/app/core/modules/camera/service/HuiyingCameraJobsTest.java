package com.dalterex.app.core.modules.camera.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.dalterex.app.ScreenStart;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.album.service.RemoteResService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.ui.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.huiying.DevType9Router;
import app.net.AddressUtil;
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
        ScreenStart.watchHosts();
        camera = new StandInCamera(StandInCamera.HUIYING);
        AddressUtil.deviceAddress = "127.0.0.1:" + camera.start(0);
        MyApplication app = SdkStart.start();
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x01c9a8c0; // 192.168.201.1
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        service = DalterexSDK.getModule(CameraService.class);
    }

    @After
    public void tearDown() {
        if (service != null && service.curConnectedDevice != null) {
            service.deviceDisconnect(service.curConnectedDevice);
        }
        SdkStart.stop();
        AddressUtil.deviceAddress = System.getProperty("dalterex.device.address", "");
        camera.stop();
        ScreenStart.assertHostsLocal();
        assertEquals(Collections.emptyList(), SdkStart.crashes);
    }

    /** As ConnectCameraTask: discover the camera on the phone's Wi-Fi, then connect it. */
    private Device connect() {
        Device dev = service.deviceDiscover(null);
        assertNotNull("camera found", dev);
        assertEquals(9, dev.devType);
        SdkStart.connect(dev);
        assertTrue(service.deviceRouter instanceof DevType9Router);
        return dev;
    }

    @Test
    public void connectReadsNameFirmwareAndRecordState() throws Exception {
        camera.setRecording(true);
        Device dev = connect();
        assertEquals("STANDIN_HY", dev.ssid);
        assertEquals("12345678", dev.wifiPwd);
        assertEquals("SI9", dev.model);
        assertEquals("SI9_V1.0.0", dev.version);
        assertTrue(dev.recordInfo.isStarted);
    }

    @Test
    public void changesASettingWithItsValue() {
        Device dev = connect();
        // The settings screen's choice: the third loop duration of the camera's menu.
        assertEquals(0, service.cmdSender.setVideoRecordFileDuration(dev, 2).code);
        assertEquals("3min", camera.getSetting("looping_video"));
        assertEquals(2, dev.params.recordFileDuration);
    }

    @Test
    public void listsTheAlbumAndDownloadsAClip() throws Exception {
        camera.setRecording(true);
        camera.setRecording(false);
        File clip = new File(camera.getCard(), "DCIM/Video").listFiles()[0];
        Device dev = connect();
        // CameraAlbumActivity
        RemoteResService remote = DalterexSDK.getModule(AlbumService.class).remoteResService;
        assertTrue(remote.refreshCameraFileListAndChangModeToPlayback(true));
        RemoteFile video = remote.getRecyclerVideoList().get(0);
        assertEquals("/DCIM/Video/" + clip.getName(), video.remoteUrl);
        assertEquals(clip.length(), video.fileSize);
        // FileDownloadActivity
        List<RemoteFile> files = new ArrayList<>(Collections.singletonList(video));
        DalterexSDK.getModule(AlbumService.class).cameraDownloadMgr.downloadFile(files, true, true);
        SdkStart.waitFor("download finished", () -> video.downStatus == 4 || video.downStatus == 5);
        assertEquals(4, video.downStatus);
        assertArrayEquals(Files.readAllBytes(clip.toPath()), Files.readAllBytes(new File(video.downloadPath).toPath()));
    }
}
