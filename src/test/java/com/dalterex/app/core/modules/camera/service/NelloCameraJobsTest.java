package com.dalterex.app.core.modules.camera.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.TextureView;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import app.detect.SocUtils;
import app.nello.NelloDeviceRouter;
import app.nello.NelloSocketManager;
import app.rtsp.CaptureMediaPlayer;
import factory.PlayerFactory;
import standin.StandInCamera;

/**
 * The Nello family's camera jobs (devType 5, a brand mode of its own) through CameraService,
 * against the stand-in camera: its command socket (binary frames, 10080 on 127.0.0.1) and its
 * HTTP side (/ini.htm?cmd= lists, files, the live picture).
 */
@RunWith(RobolectricTestRunner.class)
public class NelloCameraJobsTest {

    private static final String VIDEO = "/DCIM/MOVIE/20260101_100000.MP4";

    private StandInCamera camera;
    private CameraService service;

    @Before
    public void setUp() throws Exception {
        camera = new StandInCamera(StandInCamera.NELLO, null);
        service = SdkStart.start(camera, 0);
        // The family's cameras come with a brand mode of their own.
        DalterexSDK.appMode = AppMode.onreal;
    }

    @After
    public void tearDown() {
        if (service.curConnectedDevice != null) {
            service.deviceDisconnect(service.curConnectedDevice);
        }
        NelloSocketManager.getInstance().destroy();
        SdkStart.stop(camera);
    }

    @Test
    public void connectsSetsTheClockAndShowsTheLivePicture() throws Exception {
        Device dev = SdkStart.connect(NelloDeviceRouter.class);
        // The name is the id of the camera's device frame.
        assertEquals("020000000005", dev.deviceName);
        assertTrue(Math.abs(camera.getClock() - System.currentTimeMillis()) < 10000);
        // CameraPreviewActivity: the preview's player for the camera plays its live address.
        Context app = RuntimeEnvironment.getApplication();
        CaptureMediaPlayer player = (CaptureMediaPlayer) PlayerFactory.create(new TextureView(app), app,
                SocUtils.getNetworkType(dev));
        player.play(dev.getLiveUrl(), 0);
        SdkStart.waitFor("live frame", () -> player.decoder.getFrame() != null);
        player.stop();
    }

    @Test
    public void changesASetting() throws Exception {
        Device dev = SdkStart.connect(NelloDeviceRouter.class);
        // CameraSettingActivity: the options the connect loaded, the values, then a change
        SdkStart.waitFor("setting options", () -> dev.params.gSensorOptions != null);
        assertTrue(service.deviceRouter.settingRouter.loadingSettingItems(dev).isSuccess());
        assertEquals(0, service.cmdSender.setSnapshotSensor(dev, 3).code);
        assertEquals("8", camera.getSetting("gsensor"));
        assertEquals(3, dev.params.gSensor);
    }

    @Test
    public void formatWithoutACardFails() throws Exception {
        Device dev = SdkStart.connect(NelloDeviceRouter.class);
        camera.setCardInserted(false);
        // CameraSettingActivity's format: the camera's refusal reaches the screen.
        assertNotEquals(0, service.cmdSender.setDeviceSdcardFormat(dev, 1).code);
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
        SdkStart.connect(NelloDeviceRouter.class);

        // The album has no work-mode command; it lists from the family's own commands.
        RemoteFile video = SdkStart.listAndDownload(VIDEO, clip);
        assertEquals(1767261600000L, video.createTime);
    }
}
