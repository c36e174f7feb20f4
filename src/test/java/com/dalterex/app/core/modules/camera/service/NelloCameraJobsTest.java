package com.dalterex.app.core.modules.camera.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dalterex.app.ScreenStart;
import com.dalterex.app.core.AppMode;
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

import app.nello.NelloDeviceRouter;
import app.nello.NelloSocketManager;
import app.net.AddressUtil;
import standin.StandInCamera;

/**
 * The Nello family's camera jobs (devType 5, a brand mode of its own) through CameraService,
 * against the stand-in camera: its command socket (binary frames, 10080 on 127.0.0.1) and its
 * HTTP side (/ini.htm?cmd= lists, files).
 */
@RunWith(RobolectricTestRunner.class)
public class NelloCameraJobsTest {

    private static final String VIDEO = "/DCIM/MOVIE/20260101_100000.MP4";

    private StandInCamera camera;
    private CameraService service;

    @Before
    public void setUp() throws Exception {
        ScreenStart.watchHosts();
        camera = new StandInCamera(StandInCamera.NELLO, null);
        AddressUtil.deviceAddress = "127.0.0.1:" + camera.start(0);
        MyApplication app = SdkStart.start();
        // The family's cameras come with a brand mode of their own.
        DalterexSDK.appMode = AppMode.onreal;
        ScreenStart.wifiGatewayHere(app);
        service = DalterexSDK.getModule(CameraService.class);
    }

    @After
    public void tearDown() {
        if (service != null && service.curConnectedDevice != null) {
            service.deviceDisconnect(service.curConnectedDevice);
        }
        NelloSocketManager.getInstance().destroy();
        camera.stop();
        AddressUtil.deviceAddress = System.getProperty("dalterex.device.address", "");
        SdkStart.stop();
        ScreenStart.assertHostsLocal();
        assertEquals(Collections.emptyList(), SdkStart.crashes);
    }

    /** As ConnectCameraTask. */
    private Device connect() {
        Device dev = service.deviceDiscover(null);
        assertNotNull("camera found", dev);
        assertEquals(5, dev.devType);
        SdkStart.connect(dev);
        assertTrue(service.deviceRouter instanceof NelloDeviceRouter);
        return dev;
    }

    @Test
    public void connectsAndSetsTheClock() {
        Device dev = connect();
        // The name is the id of the camera's device frame.
        assertEquals("020000000005", dev.deviceName);
        assertTrue(Math.abs(camera.getClock() - System.currentTimeMillis()) < 10000);
    }

    @Test
    public void changesASetting() throws Exception {
        Device dev = connect();
        // CameraSettingActivity: the options the connect loaded, the values, then a change
        SdkStart.waitFor("setting options", () -> dev.params.gSensorOptions != null);
        assertTrue(service.deviceRouter.settingRouter.loadingSettingItems(dev).isSuccess());
        assertEquals(0, service.cmdSender.setSnapshotSensor(dev, 3).code);
        assertEquals("8", camera.getSetting("gsensor"));
        assertEquals(3, dev.params.gSensor);
    }

    @Test
    public void listsAndDownloadsTheAlbum() throws Exception {
        byte[] clip = new byte[40000];
        for (int i = 0; i < clip.length; i++) {
            clip[i] = (byte) (i * 5);
        }
        File onCard = new File(camera.getCard(), VIDEO);
        Files.write(onCard.toPath(), clip);
        onCard.setLastModified(1767261600000L);
        connect();

        // The album has no work-mode command; it lists from the family's own commands.
        RemoteResService remote = DalterexSDK.getModule(AlbumService.class).remoteResService;
        assertTrue(remote.refreshCameraFileListAndChangModeToPlayback(true));
        assertEquals(CameraService.CAMERA_PLAYBACK_MODE, service.curWorkMode);
        List<RemoteFile> videos = remote.getRecyclerVideoList();
        assertEquals(1, videos.size());
        RemoteFile video = videos.get(0);
        assertEquals(VIDEO, video.remoteUrl);
        assertEquals(clip.length, video.fileSize);
        assertEquals(1767261600000L, video.createTime);
        DalterexSDK.getModule(AlbumService.class).cameraDownloadMgr.downloadFile(
                new ArrayList<>(Collections.singletonList(video)), true, true);
        SdkStart.waitFor("download finished", () -> video.downStatus == 4 || video.downStatus == 5);
        assertEquals(4, video.downStatus);
        assertArrayEquals(clip, Files.readAllBytes(new File(video.downloadPath).toPath()));
    }
}
