/*
 * Runs the camera firmware update from the About screen against a local HTTP server and a local
 * NVT-type camera. Both start in setUp, and their addresses go into the statics ApiUrls.SERVER and
 * AddressUtil.deviceAddress. offerAndConnect registers a firmware file and offer, starts the app
 * and connects the camera through CameraService. confirmOffer then accepts the prompt, and
 * assertInstalled waits for the install dialog's result and asks the camera for its version. The
 * second test stops About while the download runs and resumes it once the install dialog is
 * attached. tearDown disconnects the camera, stops everything and restores the statics before
 * failing on any recorded crash.
 */
package com.dalterex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.dalterex.app.ScreenStart;
import com.dalterex.app.R;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.modules.update.model.Version;
import com.dalterex.app.ui.widget.dialogs.UpdateDevInstallDialog;
import com.dalterex.libs.transport.model.XmlResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import api.ApiUrls;
import app.api.ApiCaller;
import app.net.AddressUtil;
import app.nvt.NvtUtils;
import app.ui.dialog.VersionInfoDialog;
import remote.RemoteRequest;
import standin.StandInCamera;
import standin.StandInServer;

/**
 * Camera firmware update from About's "Check for updates" with an NVT camera connected: the server
 * offers newer firmware, the app downloads it and uploads it to the stand-in camera, which then
 * reports the new version.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Read when the test object is built, before setUp changes the static, so tearDown can restore
     * it.
     */
    private final String oldServer = ApiUrls.SERVER;
    private StandInServer server;
    private StandInCamera camera;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // The server and the camera get separate temporary folders, files and card, which the rule
        // deletes after each test.
        server = new StandInServer(tmp.newFolder("files"));
        server.start(0);
        ApiUrls.SERVER = server.url();
        camera = new StandInCamera(StandInCamera.NVT, tmp.newFolder("card"));
        AddressUtil.deviceAddress = "127.0.0.1:" + camera.start(0);
        // Puts the phone on a Wi-Fi whose gateway is this machine, where the camera listens.
        ScreenStart.wifiGatewayHere(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        CameraService cameraService = DalterexSDK.getModule(CameraService.class);
        // curConnectedDevice is null when a test fails before offerAndConnect connects, so the
        // disconnect is skipped then.
        if (cameraService.curConnectedDevice != null) {
            cameraService.deviceDisconnect(cameraService.curConnectedDevice);
        }
        ScreenStart.stop();
        camera.stop();
        server.stop();
        // Falls back to the dalterex.device.address system property, or an empty string when it is
        // unset.
        AddressUtil.deviceAddress = System.getProperty("dalterex.device.address", "");
        ApiUrls.SERVER = oldServer;
        assertEquals(Collections.emptyList(), ScreenStart.crashes);
    }

    /** The server offers newer firmware, the app starts to Main and the camera connects. */
    private Device offerAndConnect() throws Exception {
        // The file begins with the version string being offered and a newline, followed by 102400
        // bytes of filler.
        byte[] firmware = ("SI1_V1.0.1\n" + "x".repeat(100 * 1024)).getBytes(StandardCharsets.UTF_8);
        server.putFile("FW_SI1_V1.0.1.bin", firmware);
        // Offered against SI1_V1.0.0, the version the connected camera is asserted to report
        // below.
        server.offerVersion(Version.CAT_FIRMWARE, "STANDIN@@SI1", "SI1_V1.0.1", "SI1_V1.0.0", "FW_SI1_V1.0.1.bin");

        main = ScreenStart.main();
        // The camera connects, as ConnectCameraTask connects it.
        CameraService cameraService = DalterexSDK.getModule(CameraService.class);
        Device dev = cameraService.deviceDiscover(null);
        // The setting table goes into the static DalterexSDK.settingTable, shared app-wide, before
        // the camera is connected.
        DalterexSDK.settingTable = RemoteRequest.getInstance().loadSettingTable(dev);
        cameraService.deviceConnect(dev);
        assertTrue(dev.isConnected());
        // Must equal the from-version given to offerVersion, or the check would not see the offer
        // as an upgrade for this camera.
        assertEquals("SI1_V1.0.0", dev.version);
        return dev;
    }

    /** About's "Check for updates", then the offer's confirm. */
    private static void confirmOffer(AppAboutActivity about) {
        about.findViewById(R.id.app_about_update).performClick();
        // Yields null until About's loadingDialog is a showing VersionInfoDialog, so waitFor polls
        // for up to 20 s.
        VersionInfoDialog prompt = ScreenStart.waitFor(() -> about.loadingDialog instanceof VersionInfoDialog
                && about.loadingDialog.isShowing() ? (VersionInfoDialog) about.loadingDialog : null, 20000);
        assertNotNull("no firmware offered", prompt);
        prompt.confirmButton.performClick();
    }

    /** Downloaded, then uploaded to the camera and installed there. */
    private static void assertInstalled(AppAboutActivity about, Device dev) {
        // Polls up to 30 s; any other fragment under About's tag, or an install dialog whose
        // result is not shown yet, yields null and polling continues.
        UpdateDevInstallDialog install = ScreenStart.waitFor(() -> {
            Object f = about.getSupportFragmentManager().findFragmentByTag(AppAboutActivity.class.getSimpleName());
            return f instanceof UpdateDevInstallDialog && ((UpdateDevInstallDialog) f).resultShown
                    ? (UpdateDevInstallDialog) f : null;
        }, 30000);
        assertNotNull("no upgrade result", install);
        assertEquals(View.VISIBLE, install.upgradeResultLayout.getVisibility());
        assertEquals(about.getString(R.string.update_dev_send_success), install.upgradeResultText.getText().toString());
        // Asks the camera directly for its version, apart from the UI, to confirm the uploaded
        // firmware took effect.
        XmlResponse version = (XmlResponse) ApiCaller.send(dev, AbsApi.DEV_GET_VERSION);
        assertEquals("SI1_V1.0.1", NvtUtils.getStringValue(version));
    }

    @Test
    public void newerFirmwareIsDownloadedAndUploadedAndTheCameraReportsIt() throws Exception {
        Device dev = offerAndConnect();
        AppAboutActivity about = ScreenStart.show(AppAboutActivity.class, new Intent(main, AppAboutActivity.class));
        confirmOffer(about);
        assertInstalled(about, dev);
    }

    @Test
    public void firmwareThatArrivesWhileTheAppIsAwayIsInstalledOnReturn() throws Exception {
        Device dev = offerAndConnect();
        // Built with Robolectric directly so the test holds the controller and can drive pause,
        // stop, start and resume itself.
        ActivityController<AppAboutActivity> screen = Robolectric.buildActivity(AppAboutActivity.class,
                new Intent(main, AppAboutActivity.class)).setup();
        confirmOffer(screen.get());
        // The user leaves the app while the firmware downloads, and comes back once the install shows.
        screen.pause().stop();
        // While the screen is stopped, waits up to 30 s for any fragment under About's tag, the
        // sign the flow moved on in the background.
        assertNotNull("no install offered", ScreenStart.waitFor(() -> screen.get().getSupportFragmentManager()
                .findFragmentByTag(AppAboutActivity.class.getSimpleName()), 30000));
        // Resuming the stopped screen lets it show the install result that assertInstalled waits
        // for.
        screen.start().resume();
        assertInstalled(screen.get(), dev);
    }
}
