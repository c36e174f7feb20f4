package com.dalterex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalterex.app.ScreenStart;
import com.dalterex.app.R;
import com.dalterex.app.ui.activity.fragment.CameraTabFragment;
import com.dalterex.app.ui.activity.fragment.SettingDeviceAccountFragment;
import com.dalterex.app.ui.activity.fragment.VoltageLevelFragment;
import com.dalterex.app.ui.widget.dialogs.CameraGuideDialog;
import com.dalterex.libs.utils.demuxer.LoopbackRelay;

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
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.camera.filter.CommandFilterFactory;
import app.core.AppCore;
import app.net.AddressUtil;
import standin.StandInCamera;

/**
 * The camera screens as a user reaches them from the app's start: the Camera tab's "Add camera"
 * guide, the preview and the camera settings, against the stand-in camera on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraScreensTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StandInCamera camera;
    private MainActivity main;
    private ActivityController<MainActivity> mainScreen;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        ScreenStart.watchHosts();
        // Location on and allowed; the phone is on a Wi-Fi whose gateway is this machine.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        ScreenStart.wifiGatewayHere(app);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        ScreenStart.stop();
        camera.stop();
        AddressUtil.deviceAddress = System.getProperty("dalterex.device.address", "");
        AppCore.testToolSelectAppMode = null;
        ScreenStart.assertHostsLocal();
        assertEquals(Collections.emptyList(), ScreenStart.crashes);
    }

    /** The stand-in camera of the family, then the app's start to MainActivity. */
    private void start(String family) throws IOException {
        camera = new StandInCamera(family, tmp.newFolder());
        // JieLi's code reads the camera's files on the fixed port 8080.
        AddressUtil.deviceAddress = "127.0.0.1:" + camera.start(StandInCamera.JIELI.equals(family) ? 8080 : 0);
        mainScreen = Robolectric.buildActivity(MainActivity.class, ScreenStart.splash()).setup();
        main = mainScreen.get();
    }

    private CameraTabFragment cameraTab() {
        return (CameraTabFragment) main.fragments[0];
    }

    private CameraGuideDialog openGuide() {
        cameraTab().getView().findViewById(R.id.btn_add_camera).performClick();
        ScreenStart.idle(0);
        return (CameraGuideDialog) main.getSupportFragmentManager().findFragmentByTag("CameraGuideDialog");
    }

    /** Camera tab, "Add camera", the guide's two pages, the Wi-Fi picker, back: the camera connects. */
    private void addCamera() {
        View guide = openGuide().getView();
        guide.findViewById(R.id.btn_add_camera).performClick();
        guide.findViewById(R.id.btn_add_camera).performClick();
        ScreenStart.idle(0);
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals(WifiManager.ACTION_PICK_WIFI_NETWORK, picker.getAction());
        mainScreen.pause().stop().restart().start().resume();
        String enter = main.getString(R.string.comm_btn_into_camera);
        assertTrue("camera connected", ScreenStart.waitFor(
                () -> enter.equals(cameraTab().connectButton.getText().toString()), 30000));
    }

    private <T extends Activity> T show(Class<T> cls, Activity from) {
        Intent next = ScreenStart.waitFor(() -> shadowOf(from).getNextStartedActivity(), 20000);
        assertNotNull(cls.getSimpleName() + " opened", next);
        ActivityController<T> screen = Robolectric.buildActivity(cls, next).setup();
        screens.add(screen);
        return screen.get();
    }

    /** "Enter camera" on the Camera tab: the preview, once it takes taps. */
    private CameraPreviewActivity enterCamera() {
        cameraTab().connectButton.performClick();
        CameraPreviewActivity preview = show(CameraPreviewActivity.class, main);
        assertTrue("preview ready", ScreenStart.waitFor(() -> preview.actionReady
                && preview.device.recordInfo.uiHistoryStatus == -1, 20000));
        return preview;
    }

    /** "Settings" in the preview. */
    private CameraSettingActivity openSettings() {
        CameraPreviewActivity preview = enterCamera();
        preview.onActionGotoSetting(null);
        return show(CameraSettingActivity.class, preview);
    }

    @Test
    public void addCameraGuideShowsItsTwoPages() throws Exception {
        start(StandInCamera.NVT);
        CameraGuideDialog guide = openGuide();
        View page = guide.getView();
        assertEquals(View.GONE, page.findViewById(R.id.iv_back).getVisibility());
        assertEquals(main.getString(R.string.dlg_add_camera_title1), text(page, R.id.iv_hint_title));
        assertEquals(main.getString(R.string.comm_btn_next_step), text(page, R.id.btn_add_camera));
        // Next shows the second page and stays in the guide; back returns to the first.
        page.findViewById(R.id.btn_add_camera).performClick();
        assertTrue(guide.getDialog().isShowing());
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_back).getVisibility());
        assertEquals(main.getString(R.string.dlg_add_camera_title2), text(page, R.id.iv_hint_title));
        assertEquals(main.getString(R.string.comm_btn_add_camera), text(page, R.id.btn_add_camera));
        page.findViewById(R.id.iv_back).performClick();
        assertEquals(main.getString(R.string.dlg_add_camera_title1), text(page, R.id.iv_hint_title));
        assertNull(shadowOf(main).getNextStartedActivity());
        // Through both pages: the Wi-Fi picker, and back in the app the camera connects.
        guide.dismiss();
        addCamera();
        assertEquals("STANDIN_NVT", cameraTab().device.ssid);
    }

    @Test
    public void wifiPasswordReachesCamera() throws Exception {
        start(StandInCamera.MSTAR);
        addCamera();
        CameraSettingActivity settings = openSettings();
        settings.wifiPasswordItem.view.performClick();
        ScreenStart.idle(0);
        SettingDeviceAccountFragment page = (SettingDeviceAccountFragment) settings.currentFragment;
        View form = page.getView();
        // Too short: the field says so and nothing is sent.
        ((EditText) form.findViewById(R.id.edit_new_password)).setText("abc");
        ((EditText) form.findViewById(R.id.edit_confire_password)).setText("abc");
        form.findViewById(R.id.iv_btn_confirm).performClick();
        assertNotNull(page.newPasswordEdit.getError());
        assertEquals("1234567890", camera.getSetting("Net.WIFI_AP.CryptoKey"));
        ((EditText) form.findViewById(R.id.edit_new_password)).setText("Secret2026");
        ((EditText) form.findViewById(R.id.edit_confire_password)).setText("Secret2026");
        form.findViewById(R.id.iv_btn_confirm).performClick();
        assertTrue(ScreenStart.waitFor(() -> "Secret2026".equals(camera.getSetting("Net.WIFI_AP.CryptoKey")), 20000));
        assertEquals("reset", camera.getNoted("Net"));
        // The camera's Wi-Fi restarts: the app lets it go.
        assertTrue(ScreenStart.waitFor(() -> !settings.device.isConnected(), 20000));
    }

    @Test
    public void parkingVoltageChangeReachesCamera() throws Exception {
        // The parking voltage row is listed in the app modes that offer it: picked as the test
        // tool's Splash picker does. The settings filter is cached per camera model, not per mode.
        AppCore.testToolSelectAppMode = "6zhentan";
        CommandFilterFactory.instance = null;
        // A camera without a voltage setting (MStar's menu file has none) lists no voltage row.
        start(StandInCamera.MSTAR);
        addCamera();
        assertEquals(View.GONE, openSettings().voltageItem.view.getVisibility());
        // The app ends; then the NVT camera, which has one, in a new start.
        tearDown();
        screens.clear();
        AppCore.testToolSelectAppMode = "6zhentan";
        start(StandInCamera.NVT);
        addCamera();
        CameraSettingActivity settings = openSettings();
        assertTrue(ScreenStart.waitFor(() -> "12.0V".equals(settings.voltageItem.view.valueView.getText().toString()), 20000));
        settings.voltageItem.view.performClick();
        ScreenStart.idle(0);
        VoltageLevelFragment page = (VoltageLevelFragment) settings.currentFragment;
        // 12.5 V on the 12 V wheel, then Save.
        page.voltageItemWheel.onSelected(page.voltageItemWheel.getOffset() + 7);
        page.getView().findViewById(R.id.iv_btn_confirm).performClick();
        assertTrue(ScreenStart.waitFor(() -> "125".equals(camera.getNoted("6017")), 20000));
        assertEquals(12.5f, settings.device.params.voltage, 0f);
        CommandFilterFactory.instance = null;
    }

    @Test
    public void recordingComesBackAfterEnteringPreview() throws Exception {
        start(StandInCamera.NVT);
        addCamera();
        assertTrue(camera.isRecording());
        File movies = new File(camera.getCard(), "CARDV/MOVIE");
        int clips = movies.list().length;
        CameraPreviewActivity preview = enterCamera();
        // The recording was stopped for the preview (its clip is on the card) and runs again.
        assertTrue(ScreenStart.waitFor(() -> camera.isRecording() && movies.list().length == clips + 1, 10000));
        assertTrue(preview.device.recordInfo.isStarted);
        assertEquals(main.getString(R.string.comm_msg_rec_on_success), text(cameraTab().getView(), R.id.tv_record_status));
        // The preview shows the camera's picture.
        assertNotNull(preview.previewPresenter.getCurrentFrame());
    }

    @Test
    public void jieliPreviewPlaysPushedStream() throws Exception {
        start(StandInCamera.JIELI);
        addCamera();
        CameraPreviewActivity preview = enterCamera();
        // The camera's pushed frames (160x90) reach the player through the phone's loopback relay.
        Bitmap frame = ScreenStart.waitFor(() -> preview.previewPresenter.getCurrentFrame(), 20000);
        assertEquals(160, frame.getWidth());
        assertTrue(preview.previewPresenter.player.isPlaying());
        // Leaving the preview frees the stream's port (UDP 2224) and closes the relay.
        screens.remove(screens.size() - 1).pause().stop().destroy();
        assertTrue(ScreenStart.waitFor(() -> {
            try (DatagramSocket stream = new DatagramSocket(2224)) {
                new Socket(InetAddress.getLoopbackAddress(), LoopbackRelay.PORT).close();
                return false;
            } catch (IOException e) {
                return e instanceof ConnectException;
            }
        }, 20000));
    }

    @Test
    public void lostCameraClosesPreview() throws Exception {
        start(StandInCamera.MSTAR);
        addCamera();
        CameraPreviewActivity preview = enterCamera();
        camera.stop();
        // The heartbeat misses the camera: the preview closes, and leaving it fails no background
        // job (tearDown), the Camera tab shows the camera offline.
        assertTrue(ScreenStart.waitFor(preview::isFinishing, 30000));
        assertEquals(main.getString(R.string.comm_btn_conn_camera), cameraTab().connectButton.getText().toString());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
