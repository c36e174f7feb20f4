package com.dalterex.app.core.modules.camera.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.dalterex.app.ScreenStart;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.ui.activity.CameraAlbumActivity;
import com.dalterex.app.ui.activity.GoplusPlayerActivity;
import com.dalterex.app.ui.handler.album.remote.RemoteAlbumListLayout;
import com.tortenia.ffmpegLib.ffmpegWrapper;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;

import app.device.jieli.GoPlusDeviceRouter;
import app.device.jieli.GoPlusManager;
import standin.StandInCamera;

/**
 * The GoPlus family's camera jobs (devType 7), run from CameraService and the camera album as the
 * app runs them, against the stand-in camera: its command channel on 127.0.0.1:8081 (the port the
 * code fixes) and its HTTP and stream on 8080.
 */
@RunWith(RobolectricTestRunner.class)
public class GoplusCameraJobsTest {

    private StandInCamera camera;
    private CameraService service;
    private byte[] clip;

    @Before
    public void setUp() throws Exception {
        camera = new StandInCamera(StandInCamera.GOPLUS, null);
        clip = new byte[40000];
        for (int i = 0; i < clip.length; i++) {
            clip[i] = (byte) (i * 7);
        }
        Files.write(new File(camera.getCard(), "DCIM/MOVI0012.avi").toPath(), clip);
        // GoPlus probes of earlier tests' detections still running (SocCameraDetector leaves them)
        // end first: each holds GoPlusManager while it connects.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().equals("detectSocType_7")) {
                t.join(60000);
            }
        }
        // A new default EventBus, as in a new app process: an earlier test's main-thread delivery that
        // Robolectric dropped at its end leaves the old one's poster waiting for it, and the album
        // screen then gets no list.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        service = SdkStart.start(camera, 8080);
    }

    @After
    public void tearDown() throws InterruptedException {
        Device dev = service.curConnectedDevice;
        if (dev != null) {
            Thread t = new Thread(() -> service.deviceDisconnect(dev));
            t.start();
            t.join(10000);
        }
        // closes the command channel, as the app's next connect does (GoPlusManager.connect)
        GoPlusManager.getInstance().destroy(false);
        SdkStart.stop(camera);
    }

    @Test
    public void connectsWithNameFirmwareAndTheClock() {
        Device dev = SdkStart.connect(GoPlusDeviceRouter.class);
        assertEquals("STANDIN_GOPLUS", dev.ssid);
        assertEquals("SI7_V1.0.0", dev.version);
        assertEquals("SI7", dev.model);
        assertEquals("STANDIN", dev.brand);
        // the phone's time, sent at the connect
        assertTrue(Math.abs(camera.getClock() - System.currentTimeMillis()) < 5000);
    }

    @Test
    public void changesASetting() {
        Device dev = SdkStart.connect(GoPlusDeviceRouter.class);
        // CameraSettingActivity: into the camera's menu mode, its values read
        assertTrue(service.deviceRouter.intoSettingUi(dev, true).isSuccess());
        assertEquals("3 MIN", dev.params.recordFileDurationLabels[dev.params.recordFileDuration]);
        assertEquals(0, service.cmdSender.setVideoRecordFileDuration(dev, 2).code);
        assertEquals("2", camera.getSetting("0x00000003"));
        assertEquals(2, dev.params.recordFileDuration);
    }

    @Test
    public void listsAndDownloadsAClip() throws Exception {
        SdkStart.connect(GoPlusDeviceRouter.class);
        SdkStart.listAndDownload("MOVI0012.avi", clip);
    }

    @Test
    public void playsATappedClip() throws Exception {
        SdkStart.connect(GoPlusDeviceRouter.class);
        CameraAlbumActivity album = ScreenStart.show(CameraAlbumActivity.class, new Intent(RuntimeEnvironment.getApplication(), CameraAlbumActivity.class));
        RemoteAlbumListLayout layout = (RemoteAlbumListLayout) album.layouts.get(0);
        View cell = ScreenStart.waitFor(() -> {
            for (RemoteAlbumListLayout.ItemHolder h : new ArrayList<>(layout.adapter.getItemHolderSet())) {
                if (h.file != null && "MOVI0012.avi".equals(h.file.remoteUrl)) {
                    return (View) h.imageLayout.getParent();
                }
            }
            return null;
        }, 60000); // the app's background jobs share one pool, which earlier tests' leftovers may hold
        assertNotNull("the clip in the camera album", cell);
        cell.performClick();
        Intent next = ScreenStart.waitFor(() -> shadowOf(album).getNextStartedActivity(), 10000);
        GoplusPlayerActivity player = ScreenStart.show(GoplusPlayerActivity.class, next);
        assertEquals("the camera's only file", 0, player.fileIndex);
        assertTrue("playing", ScreenStart.waitFor(() -> ffmpegWrapper.naStatus()
                == ffmpegWrapper.ePlayerStatus.E_PlayerStatus_Playing.ordinal(), 10000));
        ffmpegWrapper.naStop();
    }
}
