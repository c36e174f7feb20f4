/*
 * Runs the MStar firmware update end to end: connect, build a Version record for a local package,
 * hand it to UpdateService.updateDev with a listener, then disconnect and rediscover to read the
 * version the camera now reports. A CompletableFuture carries the listener's callbacks to the test
 * thread, which waits on it for a limited time.
 */
package com.dalterex.app.core.modules.camera.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.update.model.Version;
import com.dalterex.app.core.modules.update.service.UpdateService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import listener.UploadListener;
import standin.StandInCamera;

/**
 * The MStar family's firmware update (devType 2) as UpdateDevInstallDialog runs it through
 * UpdateService: the package goes to the camera's upload address, the update command follows, and
 * the camera reports the new version.
 */
@RunWith(RobolectricTestRunner.class)
public class MstarFirmwareUpdateTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StandInCamera camera;

    @Before
    public void setUp() throws Exception {
        camera = new StandInCamera(StandInCamera.MSTAR, tmp.newFolder("card"));
        SdkStart.start(camera, 0);
    }

    @After
    public void tearDown() {
        SdkStart.stop(camera);
    }

    @Test
    public void uploadedFirmwareIsInstalledByTheUpdateCommand() throws Exception {
        CameraService cameraService = DalterexSDK.getModule(CameraService.class);
        Device dev = SdkStart.connect();
        // A downloaded firmware package, as UpdateDevDownloadDialog leaves it.
        File fw = tmp.newFile("SI2_V1.0.1.bin");
        // The package starts with the version line the test later expects the camera to report,
        // followed by 64 * 1024 = 65536 filler bytes.
        Files.write(fw.toPath(), ("SI2_V1.0.1\n" + "y".repeat(64 * 1024)).getBytes(StandardCharsets.UTF_8));
        Version version = new Version();
        version.category = Version.CAT_FIRMWARE;
        // The model comes from the connected device through UpdateService, not from a literal.
        version.model = UpdateService.makeUpdateDeviceUmodel(dev);
        version.version = "SI2_V1.0.1";
        version.localPath = fw.getPath();

        CompletableFuture<Boolean> result = new CompletableFuture<>();
        assertTrue(DalterexSDK.getModule(UpdateService.class).updateDev(dev, version, new UploadListener() {
            @Override
            public void onResult(boolean success, boolean done) {
                // The first onResult decides the outcome, because later completions of the future
                // are ignored. The result is true only when success and done are both set.
                result.complete(success && done);
            }

            @Override
            public void onStart(long total) {
            }

            @Override
            public void onUploadSize(long size) {
            }

            @Override
            public void onFinish(String file, String rsp) {
            }

            @Override
            public void onUpError(Exception e) {
                // An upload error makes result.get throw at once instead of waiting out the 20
                // seconds.
                result.completeExceptionally(e);
            }
        }));
        // If no callback arrives within 20 seconds, get throws a TimeoutException and the test
        // fails.
        assertTrue(result.get(20, TimeUnit.SECONDS));
        // Found again after its restart, the camera reports the new version.
        cameraService.deviceDisconnect(dev);
        // deviceDiscover(null) finds the camera again with no known device and reads its version
        // afresh.
        assertEquals("SI2_V1.0.1", cameraService.deviceDiscover(null).version);
    }
}
