/*
 * Runs devType 10 camera jobs through CameraService against a StandInCamera of the ATTR type,
 * which is started and stopped around each test by SdkStart. Each test connects through
 * DevType10Router, then checks what the camera recorded or sent back.
 */
package com.dalterex.app.core.modules.camera.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalterex.app.core.modules.camera.model.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import app.devattr.DevType10Router;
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
        camera = new StandInCamera(StandInCamera.ATTR);
        service = SdkStart.start(camera, 0);
    }

    @After
    public void tearDown() {
        SdkStart.stop(camera);
    }

    @Test
    public void connectReadsNameFirmwareAndRecordState() throws Exception {
        // Set before the connect, so the connect has to read the record state from the camera for
        // isStarted to be true.
        camera.setRecording(true);
        Device dev = SdkStart.connect(DevType10Router.class);
        assertEquals("STANDIN_ATTR", dev.ssid);
        assertEquals("SI10_V1.0.0", dev.version);
        assertTrue(dev.recordInfo.isStarted);
    }

    @Test
    public void changesASettingWithItsValue() {
        Device dev = SdkStart.connect(DevType10Router.class);
        // The settings screen's choice: the third loop duration (the camera takes the option's index).
        assertEquals(0, service.cmdSender.setVideoRecordFileDuration(dev, 2).code);
        assertEquals("2", camera.getSetting("rec_split_duration"));
        // The device's local params carry the new value after the accepted command.
        assertEquals(2, dev.params.recordFileDuration);
    }

    @Test
    public void listsTheAlbumAndDownloadsAClip() throws Exception {
        // Starting and then stopping a recording leaves a clip in DCIM/Video on the camera's card,
        // which is then listed and downloaded.
        camera.setRecording(true);
        camera.setRecording(false);
        File clip = new File(camera.getCard(), "DCIM/Video").listFiles()[0];
        SdkStart.connect(DevType10Router.class);
        // The expected bytes are read from the card file, so the download must match it byte for
        // byte.
        SdkStart.listAndDownload("/DCIM/Video/" + clip.getName(), Files.readAllBytes(clip.toPath()));
    }
}
