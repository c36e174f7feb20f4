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

import app.devattr.DevType10Router;
import app.net.AddressUtil;
import standin.StandInCamera;

/**
 * The attr family's camera jobs (devType 10: /app/... commands) through CameraService, against the
 * stand-in camera at the phone's gateway.
 */
@RunWith(RobolectricTestRunner.class)
public class AttrCameraJobsTest {

    private StandInCamera camera;
    private CameraService service;

    @Before
    public void setUp() throws Exception {
        ScreenStart.watchHosts();
        camera = new StandInCamera(StandInCamera.ATTR);
        AddressUtil.deviceAddress = "127.0.0.1:" + camera.start(0);
        ScreenStart.wifiGatewayHere(SdkStart.start());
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
        Device dev = SdkStart.connect();
        assertEquals(10, dev.devType);
        assertTrue(service.deviceRouter instanceof DevType10Router);
        return dev;
    }

    @Test
    public void connectReadsNameFirmwareAndRecordState() throws Exception {
        camera.setRecording(true);
        Device dev = connect();
        assertEquals("STANDIN_ATTR", dev.ssid);
        assertEquals("SI10_V1.0.0", dev.version);
        assertTrue(dev.recordInfo.isStarted);
    }

    @Test
    public void changesASettingWithItsValue() {
        Device dev = connect();
        // The settings screen's choice: the third loop duration (the camera takes the option's index).
        assertEquals(0, service.cmdSender.setVideoRecordFileDuration(dev, 2).code);
        assertEquals("2", camera.getSetting("rec_split_duration"));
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
