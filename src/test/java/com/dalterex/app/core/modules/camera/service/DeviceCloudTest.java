/*
 * Checks that connecting a camera stores its cloud record, fetched from the app's server, together
 * with a local copy of its logo. setUp starts a StandInServer that serves the logo for model SI1
 * and points ApiUrls.SERVER at it before starting an NVT camera through SdkStart. The test
 * connects, then polls devCloudDao until the record and its logo file appear. tearDown stops the
 * camera and the server and restores the server URL.
 */
package com.dalterex.app.core.modules.camera.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceCloud;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;

import api.ApiUrls;
import standin.StandInCamera;
import standin.StandInServer;

/** The camera's cloud record from the app's server, stored when the camera connects (CloudService). */
@RunWith(RobolectricTestRunner.class)
public class DeviceCloudTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Captured when the test instance is constructed, before setUp replaces it, so tearDown can
     * put the original server URL back.
     */
    private final String oldServer = ApiUrls.SERVER;
    private final byte[] logo = {1, 2, 3, 4, 5};
    private StandInServer server;
    private StandInCamera camera;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(tmp.newFolder("files"));
        server.start(0);
        server.putFile("si1.png", logo);
        server.setLogo("SI1", "si1.png");
        // Assigned before SdkStart.start, so the SDK is started with the test server's address
        // already in place.
        ApiUrls.SERVER = server.url();
        camera = new StandInCamera(StandInCamera.NVT, tmp.newFolder("card"));
        SdkStart.start(camera, 0);
    }

    @After
    public void tearDown() {
        SdkStart.stop(camera);
        server.stop();
        ApiUrls.SERVER = oldServer;
    }

    @Test
    public void cloudRecordIsStoredWhenCameraConnects() throws Exception {
        CameraService cameraService = DalterexSDK.getModule(CameraService.class);
        Device dev = SdkStart.connect();

        // The record is stored some time after the connect returns, so the test polls;
        // isLocalExist gives the logo's local file once it has been saved.
        SdkStart.waitFor("cloud record with its logo", () -> {
            DeviceCloud found = cameraService.devCloudDao.getByDeviceCloudUuid(dev.devUuid);
            return found != null && found.isLocalExist() != null;
        });
        DeviceCloud cloud = cameraService.devCloudDao.getByDeviceCloudUuid(dev.devUuid);
        assertEquals("SI1", cloud.model);
        assertEquals("STANDIN", cloud.brand);
        // The stored logo must equal the five bytes that the server serves.
        assertArrayEquals(logo, Files.readAllBytes(cloud.isLocalExist().toPath()));
        // The server also holds a cloud record for the connected camera's uuid.
        assertNotNull(server.getCloudRecord(dev.devUuid));
    }
}
