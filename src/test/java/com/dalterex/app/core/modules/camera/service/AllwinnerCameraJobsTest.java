package com.dalterex.app.core.modules.camera.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import app.allwin.AllWinDeviceRouter;
import app.net.AddressUtil;
import standin.StandInCamera;

/**
 * The Allwinner family's camera jobs (devType 6) through CameraService, against the stand-in camera
 * on 127.0.0.1: its :8082 /api/ commands, its file database and files, and its mail socket (9999).
 */
@RunWith(RobolectricTestRunner.class)
public class AllwinnerCameraJobsTest {

    private static final String VIDEO = "/mnt/extsd/video/2026_0101_100000_001.mp4";
    private static final String PHOTO = "/mnt/extsd/photo/2026_0101_100500_002.jpg";

    private StandInCamera camera;
    private CameraService service;

    @Before
    public void setUp() throws Exception {
        ScreenStart.watchHosts();
        camera = new StandInCamera(StandInCamera.ALLWIN, null);
        AddressUtil.deviceAddress = "127.0.0.1:" + camera.start(0);
        MyApplication app = SdkStart.start();
        ScreenStart.wifiGatewayHere(app);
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

    private byte[] onCard(String path, int size) throws IOException {
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            data[i] = (byte) (i * 3);
        }
        Files.write(new File(camera.getCard(), path).toPath(), data);
        return data;
    }

    @Test
    public void connectsChangesASettingAndDownloadsFromTheAlbumWithoutAWorkModeCommand() throws Exception {
        byte[] clip = onCard(VIDEO, 30000);
        onCard(PHOTO, 2000);
        // ConnectCameraTask: discover the camera on the phone's Wi-Fi, then connect it.
        Device dev = service.deviceDiscover(null);
        assertNotNull("camera found", dev);
        assertEquals(6, dev.devType);
        SdkStart.connect(dev);
        assertTrue(service.deviceRouter instanceof AllWinDeviceRouter);
        assertEquals("STANDIN_AW", dev.ssid);
        assertEquals("SI6_V1.0.0", dev.version);
        // The connect set the camera's clock: the date went with the command.
        assertTrue(camera.getNoted("setsystime"), camera.getNoted("setsystime").matches("\\d{14}"));

        // CameraSettingActivity: the loop file duration, sent as its option's index
        assertEquals(0, service.cmdSender.setVideoRecordFileDuration(dev, 2).code);
        assertEquals("2", camera.getSetting("rec_split_duration"));

        // CameraAlbumActivity: into playback mode, then the lists from the camera's file database.
        RemoteResService remote = DalterexSDK.getModule(AlbumService.class).remoteResService;
        remote.refreshCameraFileListAndChangModeToPlayback(true);
        assertEquals(CameraService.CAMERA_PLAYBACK_MODE, service.curWorkMode);
        RemoteFile video = null;
        for (RemoteFile f : remote.getRecyclerVideoList()) {
            video = VIDEO.equals(f.remoteUrl) ? f : video;
        }
        assertNotNull(remote.getRecyclerVideoList().toString(), video);
        assertEquals(PHOTO, remote.getEventFileList().get(0).remoteUrl);
        // FileDownloadActivity
        RemoteFile download = video;
        DalterexSDK.getModule(AlbumService.class).cameraDownloadMgr.downloadFile(
                new ArrayList<>(Collections.singletonList(download)), true, true);
        SdkStart.waitFor("download finished", () -> download.downStatus == 4 || download.downStatus == 5);
        assertEquals(4, download.downStatus);
        assertArrayEquals(clip, Files.readAllBytes(new File(download.downloadPath).toPath()));
        // The camera's mail socket was opened after the connect: its heartbeat arrived.
        SdkStart.waitFor("mail heartbeat", () -> "4016".equals(camera.getNoted("cmd_id")));
    }
}
