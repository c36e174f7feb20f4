package com.dalterex.app.core.modules.camera.service;

import static org.junit.Assert.assertEquals;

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

import app.jieli.JieLiDeviceRouter;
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
        camera = new StandInCamera(StandInCamera.JIELI, tmp.newFolder("card"));
        service = SdkStart.start(camera, 8080);
        // A JieLi probe an earlier test left running would drop this test's connection (JieliManager.connect).
        SdkStart.joinThreads("detectSocType_4");
    }

    @After
    public void tearDown() {
        SdkStart.stop(camera);
    }

    @Test
    public void connectsAndChangesASetting() throws InterruptedException {
        Device dev = SdkStart.connect(JieLiDeviceRouter.class);
        assertEquals("STANDIN_JIELI", dev.deviceName);
        assertEquals("SI4_V1.0.0", dev.version);
        assertEquals("SI4", dev.model);
        // CameraSettingActivity's load (once the connect's own load is done), then one change: option 1 ("1")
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
        assertEquals("1", camera.getSetting("VIDEO_EXP.exp"));
        assertEquals(1, dev.params.movieExposure);
    }

    @Test
    public void listsAndDownloadsAClip() throws Exception {
        camera.setRecording(true);
        camera.setRecording(false);
        File clip = new File(camera.getCard(), "DCIM/VIDEO").listFiles()[0];
        SdkStart.connect();
        SdkStart.listAndDownload("/DCIM/VIDEO/" + clip.getName(), Files.readAllBytes(clip.toPath()));
    }
}
