package com.dalterex.app.core.modules.camera.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import app.camera.device.CameraRouter;
import app.camera.device.HisiTcpServerShakeHandler;
import standin.StandInCamera;

/**
 * The HiSilicon family's camera jobs (devType 3), run through CameraService as the screens call it,
 * against the stand-in camera on 127.0.0.1, and the events it pushes to the phone's event server.
 */
@RunWith(RobolectricTestRunner.class)
public class HisiCameraJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final String VIDEO = "sd/norm/2026_0101_100000_001.MP4";
    private static final String PHOTO = "sd/photo/2026_0101_100500_002.JPG";

    private StandInCamera camera;
    private CameraService cameraService;

    @Before
    public void setUp() throws Exception {
        camera = new StandInCamera(StandInCamera.HISI, tmp.newFolder("card"));
        // Each byte is i * 7 cut to a byte (i = 37 gives 259, stored as 3), so a shifted or
        // truncated download would not match the card's copy.
        byte[] data = new byte[40000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 7);
        }
        Files.write(new File(camera.getCard(), VIDEO).toPath(), data);
        Files.write(new File(camera.getCard(), PHOTO).toPath(), data);
        cameraService = SdkStart.start(camera, 0);
    }

    @After
    public void tearDown() {
        SdkStart.stop(camera);
    }

    @Test
    public void connectsAndChangesASetting() {
        Device dev = SdkStart.connect(CameraRouter.class);
        assertEquals("STANDIN_HISI", dev.ssid);
        assertEquals("SI3", dev.model);
        assertEquals("SI3_V1.0.0", dev.version);
        // As CameraSettingActivity: the setting's values, then a change.
        cameraService.deviceRouter.settingRouter.loadingSettingCapability(dev);
        // Index 0 is the first split-time choice: the camera stores its own label for it, and the
        // device's params keep the index.
        assertEquals(0, cameraService.cmdSender.setVideoRecordFileDuration(dev, 0).code);
        assertEquals("1MIN", camera.getSetting("Rec_Split_Time"));
        assertEquals(0, dev.params.recordFileDuration);
    }

    @Test
    public void listsTheAlbumAndDownloadsAClip() throws Exception {
        SdkStart.connect();
        SdkStart.listAndDownload(VIDEO, Files.readAllBytes(new File(camera.getCard(), VIDEO).toPath()));
        // Listing also fills the event file list, and its first entry is the card's one photo.
        assertEquals(PHOTO, DalterexSDK.getModule(AlbumService.class).remoteResService.getEventFileList().get(0).remoteUrl);
    }

    @Test
    public void pushedEventsReachTheDevice() throws Exception {
        Device dev = SdkStart.connect();
        HisiTcpServerShakeHandler events = (HisiTcpServerShakeHandler) cameraService.deviceRouter.shakeHandler;
        // The camera-side changes below are made only after the phone's event server is listening,
        // so the pushed events have a socket to reach.
        SdkStart.waitFor("event server listening", () -> events.serverSocket != null);
        assertFalse(dev.recordInfo.isStarted);
        // Recording started and the card taken out, on the camera itself.
        camera.setRecording(true);
        SdkStart.waitFor("recording reached the app", () -> dev.recordInfo.isStarted);
        camera.setCardInserted(false);
        SdkStart.waitFor("card out reached the app", () -> dev.status.sdcardState == 2);
        // Taking the card out also turns the app's record state off, even though recording had
        // just been seen as started.
        assertFalse(dev.recordInfo.isStarted);
    }
}
