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
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import app.jieli.JieLiDeviceRouter;
import app.net.AddressUtil;
import standin.StandInCamera;

/**
 * The JieLi family's camera jobs (devType 4) through CameraService as the screens call it, against the
 * stand-in camera on 127.0.0.1: commands on the code's port 3333, files over its HTTP port 8080.
 */
@RunWith(RobolectricTestRunner.class)
public class JieliCameraJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StandInCamera camera;
    private CameraService service;

    @Before
    public void setUp() throws Exception {
        ScreenStart.watchHosts();
        camera = new StandInCamera(StandInCamera.JIELI, tmp.newFolder("card"));
        AddressUtil.deviceAddress = "127.0.0.1:" + camera.start(8080);
        MyApplication app = SdkStart.start();
        // A JieLi probe an earlier test left running would drop this test's connection (JieliManager.connect).
        SdkStart.joinThreads("detectSocType_4");
        ScreenStart.wifiGatewayHere(app);
        service = DalterexSDK.getModule(CameraService.class);
    }

    @After
    public void tearDown() {
        if (service.curConnectedDevice != null) {
            service.deviceDisconnect(service.curConnectedDevice);
        }
        camera.stop();
        AddressUtil.deviceAddress = System.getProperty("dalterex.device.address", "");
        SdkStart.stop();
        ScreenStart.assertHostsLocal();
        assertEquals(Collections.emptyList(), SdkStart.crashes);
    }

    @Test
    public void connectsAndChangesASetting() throws InterruptedException {
        Device dev = SdkStart.connect();
        assertEquals(4, dev.devType);
        assertTrue(service.deviceRouter instanceof JieLiDeviceRouter);
        assertEquals("STANDIN_JIELI", dev.deviceName);
        assertEquals("SI4_V1.0.0", dev.version);
        assertEquals("SI4", dev.model);
        // CameraSettingActivity's load (once the connect's own load is done), then one change: option 1 ("2")
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("setting_loading")) {
                t.join(20000);
            }
        }
        service.deviceRouter.settingRouter.updateLabels(dev);
        service.deviceRouter.intoSettingUi(dev, true);
        service.deviceRouter.settingRouter.loadingSettingItems(dev);
        assertEquals("7", dev.params.movieExposureOptions[dev.params.movieExposure]);
        assertEquals(0, service.cmdSender.setMovieExposure(dev, 1).code);
        assertEquals("2", camera.getSetting("VIDEO_EXP.exp"));
        assertEquals(1, dev.params.movieExposure);
    }

    @Test
    public void listsAndDownloadsAClip() throws Exception {
        camera.setRecording(true);
        camera.setRecording(false);
        File clip = new File(camera.getCard(), "DCIM/VIDEO").listFiles()[0];
        Device dev = SdkStart.connect();
        // CameraAlbumActivity's list, then FileDownloadActivity's download
        RemoteResService remote = DalterexSDK.getModule(AlbumService.class).remoteResService;
        assertTrue(remote.refreshCameraFileListAndChangModeToPlayback(true));
        RemoteFile video = remote.getRecyclerVideoList().get(0);
        assertEquals("/DCIM/VIDEO/" + clip.getName(), video.remoteUrl);
        assertEquals(clip.length(), video.fileSize);
        DalterexSDK.getModule(AlbumService.class).cameraDownloadMgr.downloadFile(new ArrayList<>(Collections.singletonList(video)), true, true);
        SdkStart.waitFor("download finished", () -> video.downStatus == 4 || video.downStatus == 5);
        assertArrayEquals(Files.readAllBytes(clip.toPath()), Files.readAllBytes(new File(video.downloadPath).toPath()));
    }
}
