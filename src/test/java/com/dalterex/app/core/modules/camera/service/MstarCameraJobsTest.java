package com.dalterex.app.core.modules.camera.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.album.service.RemoteResService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.AbsDeviceSettingRouter;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.transport.model.ApiResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.camera.mstar.MStarDevApiSender;
import app.camera.mstar.MStarDeviceRouter;
import app.core.AppCore;
import standin.StandInCamera;

/**
 * The MStar family's camera jobs (devType 2), each run from CameraService as the screens call it,
 * against the stand-in camera on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class MstarCameraJobsTest {

    /**
     * Card paths in the camera's own form, leading slash included. onCard writes them under the
     * card folder, and listings are matched against them as remote URLs.
     */
    private static final String VIDEO = "/SD/Normal/FILE260101-120000001F.MP4";
    private static final String PHOTO = "/SD/Photo/IMG260101-120100002F.JPG";

    private StandInCamera camera;
    private CameraService service;

    @Before
    public void setUp() throws Exception {
        camera = new StandInCamera(StandInCamera.MSTAR, null);
        service = SdkStart.start(camera, 0);
    }

    @After
    public void tearDown() throws InterruptedException {
        if (service.curConnectedDevice != null) {
            disconnect(service.curConnectedDevice);
        }
        SdkStart.stop(camera);
    }

    /** ConnectCameraTask's steps: discover on the current Wi-Fi, load the setting table, connect. */
    private Device connect() {
        // A null argument discovers with no known camera. The result must be the MStar family,
        // devType 2, before it is handed to SdkStart.connect.
        Device dev = service.deviceDiscover(null);
        assertNotNull("the stand-in camera was detected", dev);
        assertEquals(2, dev.devType);
        return SdkStart.connect(dev);
    }

    /** Off the main thread deviceDisconnect tells the camera before it returns (as from onDeviceMsgReceive). */
    private void disconnect(Device dev) throws InterruptedException {
        Thread t = new Thread(() -> service.deviceDisconnect(dev));
        t.start();
        // The join has a time limit, and the assertFalse turns a disconnect that hangs into a
        // failure instead of a stuck test.
        t.join(10000);
        assertFalse(t.isAlive());
    }

    private File onCard(String path, int size) throws IOException {
        File f = new File(camera.getCard(), path);
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            // i * 7 wraps when cast to a byte (i = 40 gives 280, stored as 24), so a truncated or
            // shifted copy would not match.
            data[i] = (byte) (i * 7);
        }
        Files.write(f.toPath(), data);
        return f;
    }

    private RemoteResService listCameraFiles(Device dev) {
        // CameraAlbumActivity's steps
        RemoteResService remote = DalterexSDK.getModule(AlbumService.class).remoteResService;
        // Playback mode is entered before the list is refreshed, and the camera records that
        // entry, which the next assertion checks.
        assertTrue(service.deviceRouter.intoPlaybackUi(dev, true).isSuccess());
        assertEquals("enter", camera.getNoted("Playback"));
        assertTrue(remote.refreshCameraFileListAndChangModeToPlayback(true));
        return remote;
    }

    private static RemoteFile find(List<RemoteFile> files, String remoteUrl) {
        for (RemoteFile f : files) {
            // remoteUrl is the receiver of equals, so entries with a null remoteUrl are skipped.
            // When nothing matches the method returns null, which callers assert on.
            if (remoteUrl.equals(f.remoteUrl)) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void detectsAndConnectsTheCamera() {
        Device dev = connect();
        assertSame(dev, service.curConnectedDevice);
        assertTrue(service.deviceRouter instanceof MStarDeviceRouter);
        assertTrue(service.cmdSender instanceof MStarDevApiSender);
        assertEquals("127.0.0.1", dev.ipAddrStr);
        // Connecting starts the camera's recording (MStarDeviceRouter.getDevInfosWhenConnected).
        assertTrue(camera.isRecording());
        assertTrue(dev.recordInfo.isStarted);
    }

    @Test
    public void readsDeviceInfoSdStateAndBattery() {
        // A brand whose cameras have a battery; this build's brand hides it.
        AppCore.getInstance().configHelper.batteryConfig.enabled = true;
        Device dev = connect();
        assertEquals(camera.getSetting("Net.WIFI_AP.SSID"), dev.ssid);
        assertEquals(camera.getSetting("Camera.Menu.FWVersion"), dev.version);
        assertEquals("SI2", dev.model);
        assertEquals("STANDIN", dev.brand);
        assertEquals(0, dev.status.sdcardState);
        assertEquals(StandInCamera.CARD_CAPACITY, dev.sdCapacity);
        assertTrue(dev.params.sdFree > 0);
        // The camera's level 1 (of 0 full .. 3 empty) is the app's status 2.
        assertEquals(2, dev.status.batteryStatus);
    }

    @Test
    public void loadsSettingsAndChangesOne() {
        Device dev = connect();
        // CameraSettingActivity.loadSettings and its SettingLoadTask
        AbsDeviceSettingRouter settings = service.deviceRouter.settingRouter;
        // Labels are updated first, then setting mode is entered and the items are loaded, which
        // is the order the setting screen uses.
        settings.updateLabels(dev);
        assertTrue(service.deviceRouter.intoSettingUi(dev, true).isSuccess());
        assertEquals("enter", camera.getNoted("Setting"));
        assertTrue(settings.loadingSettingItems(dev).isSuccess());
        // After loading from the camera, the current duration index points at its 3MIN option.
        assertEquals("3MIN", dev.params.recordFileDurationOptions[dev.params.recordFileDuration]);

        // Index 0 selects 1MIN. The response body goes into the failure message, so a refusal
        // shows what the camera said.
        ApiResponse set = service.cmdSender.setVideoRecordFileDuration(dev, 0);
        assertEquals("the camera answered " + set.body, 0, set.code);
        assertEquals("1MIN", camera.getSetting("Camera.Menu.VideoClipTime"));
        assertEquals(0, dev.params.recordFileDuration);
    }

    @Test
    public void stopsAndStartsRecording() {
        Device dev = connect();
        assertTrue(service.cmdSender.setMediaRecordStatus(dev, false).isSuccess());
        assertFalse(camera.isRecording());
        assertFalse(dev.recordInfo.isStarted);
        // Stopping the recording that connect started writes exactly one clip to SD/Normal.
        assertEquals("the clip was written", 1, new File(camera.getCard(), "SD/Normal").list().length);

        assertTrue(service.cmdSender.setMediaRecordStatus(dev, true).isSuccess());
        assertTrue(camera.isRecording());
        // The state read back from the camera
        dev.recordInfo.stoped();
        service.cmdSender.getMediaRecordStatus(dev);
        assertTrue(dev.recordInfo.isStarted);
    }

    @Test
    public void takesAPhoto() {
        Device dev = connect();
        assertEquals(0, service.takePhoto(dev).code);
        // A single file in SD/Photo shows the capture reached the card.
        assertEquals(1, new File(camera.getCard(), "SD/Photo").list().length);
    }

    @Test
    public void listsTheCameraFiles() throws Exception {
        onCard(VIDEO, 4096);
        onCard(PHOTO, 3000);
        Device dev = connect();
        RemoteResService remote = listCameraFiles(dev);
        // 2 is the work mode left after listCameraFiles switches the camera to playback.
        assertEquals(2, service.curWorkMode);
        RemoteFile video = find(remote.getRecyclerVideoList(), VIDEO);
        assertNotNull(video);
        assertEquals(4096, video.fileSize);
        // the photo tab loads its pages (RemoteAlbumSnapshotViewLayout)
        assertNotNull(find(remote.getEventFileMoreList(), PHOTO));
    }

    @Test
    public void downloadsAFileIntoTheAppStorage() throws Exception {
        Device dev = connect();
        // The connect started a recording: the clip, with the track of this GPS camera in it.
        camera.setRecording(false);
        // The clip's name is taken from the card because the camera chose it, and the listing is
        // searched for that name under /SD/Normal/.
        File clip = new File(camera.getCard(), "SD/Normal").listFiles()[0];
        RemoteFile video = find(listCameraFiles(dev).getRecyclerVideoList(), "/SD/Normal/" + clip.getName());
        // FileDownloadActivity
        List<RemoteFile> files = new ArrayList<>(Collections.singletonList(video));
        DalterexSDK.getModule(AlbumService.class).cameraDownloadMgr.downloadFile(files, true, true);
        // Waiting for either end state, 4 or 5, stops the wait as soon as the download ends,
        // whatever the outcome. The next line then requires 4.
        SdkStart.waitFor("download finished", () -> video.downStatus == 4 || video.downStatus == 5);
        assertEquals(4, video.downStatus);
        assertArrayEquals(Files.readAllBytes(clip.toPath()), Files.readAllBytes(new File(video.downloadPath).toPath()));
        assertNotNull("a local database record", video.localFile.getId());
        // The local player's map shows the track read from the clip (DownloadHandler).
        assertTrue(new VTrack(video.downloadPath).exist());
    }

    @Test
    public void deletesAFileOnTheCamera() throws Exception {
        File photo = onCard(PHOTO, 3000);
        Device dev = connect();
        RemoteResService remote = listCameraFiles(dev);
        RemoteFile file = find(remote.getEventFileMoreList(), PHOTO);
        // The photo is found through the paged event list, and once deleted it is also gone from
        // the event list.
        assertTrue(remote.deleteFile(new ArrayList<>(Collections.singletonList(file)), false, null));
        assertFalse(photo.exists());
        assertNull(find(remote.getEventFileList(), PHOTO));
    }

    @Test
    public void formatsTheSdCard() throws Exception {
        File clip = onCard(VIDEO, 4096);
        Device dev = connect();
        // SdFormatTask
        assertEquals(0, service.cmdSender.setDeviceSdcardFormat(dev, 1).code);
        // The format removes the file written before connecting, sets the SD state to 0 (the value
        // a freshly connected card shows) and clears the formatting flag.
        assertFalse(clip.exists());
        assertEquals(0, dev.status.sdcardState);
        assertFalse(dev.status.sdcardFormatting);
    }

    @Test
    public void disconnects() throws InterruptedException {
        Device dev = connect();
        disconnect(dev);
        // The camera records the disconnect as ON. Afterwards the service holds no device and no
        // router.
        assertEquals("ON", camera.getNoted("UserDisconnect"));
        assertFalse(dev.isConnected());
        assertNull(service.curConnectedDevice);
        assertNull(service.deviceRouter);
    }

    @Test
    public void connectingWhenNoCameraAnswersEndsNotConnected() {
        Device dev = service.deviceDiscover(null);
        assertNotNull(dev);
        // The first discovery, made while the camera was running, supplies the known Device that
        // is passed in after the camera stops.
        camera.stop();
        // ConnectCameraTask with the known camera: detection finds no camera, so none is connected.
        assertNull(service.deviceDiscover(dev));
        assertFalse(dev.isConnected());
        assertNull(service.curConnectedDevice);
    }
}
