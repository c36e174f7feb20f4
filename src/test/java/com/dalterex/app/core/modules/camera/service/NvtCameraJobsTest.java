/*
 * Runs each NVT camera job through CameraService, AlbumService and the SDK's command sender,
 * called as the screens call them, against a StandInCamera whose card folder each test can read
 * and change. setUp writes a 65536-byte clip and a photo with the same bytes to the card, then
 * starts the camera and the SDK through SdkStart. tearDown disconnects and stops both, and fails
 * on any background crash. Most tests first connect through SdkStart.connect, which discovers the
 * camera, connects it and asserts the connection. Each test then drives one job and checks both
 * the camera's card or state and the Device fields the SDK updated.
 */
package com.dalterex.app.core.modules.camera.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dalterex.app.core.modules.album.db.VVideoDaoPlus;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.transport.model.ApiResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import app.core.AppCore;
import app.net.AddressUtil;
import app.nvt.NvtDevApiSender;
import app.nvt.NvtDeviceRouter;
import app.nvt.NvtMailDataPhraser;
import standin.StandInCamera;

/**
 * The NVT family's camera jobs (devType 1), each run through CameraService as the screens call it,
 * against the stand-in camera on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class NvtCameraJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Both names sit in the card folders the listing reads, and tests match listed RemoteFile
     * names against them exactly.
     */
    private static final String VIDEO = "2026_0101_100000_001.MP4";
    private static final String PHOTO = "2026_0101_100500_002.JPG";
    /**
     * This is a long, so sums such as 2 * videoSize are computed as long against
     * StandInCamera.CARD_CAPACITY; 64 * 1024 gives 65536 bytes.
     */
    private final long videoSize = 64 * 1024;

    private StandInCamera camera;
    private CameraService cameraService;
    private AlbumService albumService;


    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh card folder from the TemporaryFolder rule, so files one test
        // writes or removes never reach another.
        camera = new StandInCamera(StandInCamera.NVT, tmp.newFolder("card"));
        // The card holds one clip and one photo.
        byte[] clip = new byte[(int) videoSize];
        // The cast makes the bytes cycle through 0..255; for example, index 256 is stored as 0
        // again.
        for (int i = 0; i < clip.length; i++) {
            clip[i] = (byte) i;
        }
        Files.write(new File(camera.getCard(), "CARDV/MOVIE/" + VIDEO).toPath(), clip);
        // The photo reuses the clip's bytes, so the card holds 2 * 65536 = 131072 bytes of files,
        // which the free-space check later subtracts.
        Files.write(new File(camera.getCard(), "CARDV/PHOTO/" + PHOTO).toPath(), clip);
        // Port 0 lets the camera take any free port; SdkStart points AddressUtil.deviceAddress at
        // it before the SDK starts, so every later request goes to this camera.
        cameraService = SdkStart.start(camera, 0);
        albumService = DalterexSDK.getModule(AlbumService.class);
    }

    @After
    public void tearDown() {
        // Disconnects any connected device before stopping the camera, restores the device address
        // and releases AppCore. It then fails the test if a connection left this machine or a
        // background thread crashed.
        SdkStart.stop(camera);
    }

    @Test
    public void detectAndConnect() {
        Device dev = SdkStart.connect();
        assertEquals(1, dev.devType);
        assertEquals("STANDIN_NVT", dev.ssid);
        assertEquals("12345678", dev.wifiPwd);
        assertEquals("SI1", dev.model);
        assertEquals("STANDIN", dev.brand);
        // assertSame checks that the service keeps the very Device the connect returned.
        assertSame(dev, cameraService.curConnectedDevice);
        assertTrue(cameraService.deviceRouter instanceof NvtDeviceRouter);
        assertTrue(cameraService.cmdSender instanceof NvtDevApiSender);
        // The device is stored, and the connect started recording on the camera (card present).
        assertEquals(dev.devUuid, cameraService.getLastConnectedDev().devUuid);
        assertTrue(camera.isRecording());
        assertTrue(dev.recordInfo.isStarted);
    }

    @Test
    public void connectSetsTheClockOnAPhoneWithArabicDigits() throws Exception {
        // The camera's clock is wrong (set by its own date and time commands) before the connect.
        for (String cmd : new String[]{"3005&str=2020-01-01", "3006&str=00:00:00"}) {
            // Each request goes straight to the camera's HTTP address and its stream is closed at
            // once; only the command's effect on the camera clock matters.
            new URL("http://" + AddressUtil.deviceAddress + "/?custom=1&cmd=" + cmd).openStream().close();
        }
        Locale old = Locale.getDefault();
        // Under ar-EG a default-locale number format can give Arabic-Indic digits, so this checks
        // that the connect still sends the time in digits the camera parses.
        Locale.setDefault(new Locale("ar", "EG"));
        try {
            SdkStart.connect();
            // The connect set it to the phone's time, sent in digits the camera reads.
            assertTrue("camera noted date " + camera.getNoted("3005"),
                    Math.abs(camera.getClock() - System.currentTimeMillis()) < 5000);
        } finally {
            // The locale is restored in finally, so a failed assertion does not leave later tests
            // running under ar-EG.
            Locale.setDefault(old);
        }
    }

    @Test
    public void readsDeviceInfoSdStateAndBattery() {
        // A mode with a camera battery reads its state.
        AppCore.getInstance().configHelper.batteryHelper.enabled = true;
        Device dev = SdkStart.connect();
        assertEquals("SI1_V1.0.0", dev.version);
        // The last 17 characters of devUuid hold an address of six two-digit pairs and five
        // colons.
        assertEquals("02:00:00:00:00:01", dev.devUuid.substring(dev.devUuid.length() - 17));
        assertTrue(dev.status.isSDCardOk());
        // Free space is the card capacity less the two 65536-byte files from setUp, that is
        // CARD_CAPACITY - 131072.
        assertEquals(StandInCamera.CARD_CAPACITY - 2 * videoSize, dev.params.sdFree);
        assertEquals(100, dev.status.batteryCapactiy);
    }

    @Test
    public void loadsSettingsAndChangesOne() {
        Device dev = SdkStart.connect();
        // As CameraSettingActivity: enter the settings screen, load the values, change one, leave.
        cameraService.deviceRouter.intoSettingUi(dev, true);
        assertFalse(camera.isRecording());
        assertTrue(cameraService.deviceRouter.settingRouter.loadingSettingItems(dev).isSuccess());
        // 2 is the value loaded from the camera; the set below must change both the camera's
        // stored 2003 value and dev.params.
        assertEquals(2, dev.params.recordFileDuration);
        assertEquals(0, cameraService.cmdSender.setVideoRecordFileDuration(dev, 3).code);
        assertEquals("3", camera.getSetting("2003"));
        assertEquals(3, dev.params.recordFileDuration);
        assertTrue(cameraService.deviceRouter.intoSettingUi(dev, false).isSuccess());
    }

    @Test
    public void stopsAndStartsRecording() {
        Device dev = SdkStart.connect();
        // The clips are counted after the connect has started recording, so stopping it should add
        // exactly one clip file.
        int clips = camera.getCard().toPath().resolve("CARDV/MOVIE").toFile().list().length;
        assertTrue(cameraService.cmdSender.setMediaRecordStatus(dev, false).isSuccess());
        assertFalse(camera.isRecording());
        assertFalse(dev.recordInfo.isStarted);
        assertEquals("the recording left a clip", clips + 1,
                camera.getCard().toPath().resolve("CARDV/MOVIE").toFile().list().length);
        // Starting again checks that the same call with true resumes recording on the camera and
        // in recordInfo.
        assertTrue(cameraService.cmdSender.setMediaRecordStatus(dev, true).isSuccess());
        assertTrue(camera.isRecording());
        assertTrue(dev.recordInfo.isStarted);
    }

    @Test
    public void recordingStoppedOnTheCameraReachesTheDevice() throws Exception {
        Device dev = SdkStart.connect();
        assertTrue(dev.recordInfo.isStarted);
        // The camera's button stops the recording: it pushes notify 3020, status 2, over the mail
        // socket (TCP 3333) the app opened after the connect.
        SdkStart.waitFor("mail socket open", () -> dev.supportMailSocket == 1);
        camera.setRecording(false);
        // Polls every 50 ms for up to 20 seconds, since the notify is handled on a background
        // thread.
        SdkStart.waitFor("recording stopped", () -> !dev.recordInfo.isStarted);
    }

    @Test
    public void aNotifyThatComesInTwoReadsStillReachesTheDevice() {
        Device dev = SdkStart.connect();
        assertTrue(dev.recordInfo.isStarted);
        // What NvtMailSocketHandler hands on from each read of the mail socket.
        byte[] notify = ("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<Function><Cmd>3020</Cmd>"
                + "<Status>2</Status></Function>").getBytes(StandardCharsets.UTF_8);
        NvtMailDataPhraser phraser = new NvtMailDataPhraser(dev);
        // The first read hands on only 50 bytes, which cuts the XML inside; the phraser must keep
        // them until the second read brings the rest.
        phraser.onDataReceived(notify, 50);
        // The rest comes as a fresh array starting at index 0 with its own length, notify.length -
        // 50, the way a second socket read delivers it.
        phraser.onDataReceived(Arrays.copyOfRange(notify, 50, notify.length), notify.length - 50);
        assertFalse(dev.recordInfo.isStarted);
    }

    @Test
    public void takesPhoto() {
        Device dev = SdkStart.connect();
        ApiResponse rsp = cameraService.takePhoto(dev);
        assertEquals(0, rsp.code);
        // There are two files: the photo written in setUp plus the one just taken.
        assertEquals(2, camera.getCard().toPath().resolve("CARDV/PHOTO").toFile().list().length);
    }

    @Test
    public void listsCameraFiles() {
        SdkStart.connect();
        assertTrue(albumService.remoteResService.refreshCameraFileListAndChangModeToPlayback(true));
        assertEquals(CameraService.CAMERA_PLAYBACK_MODE, cameraService.curWorkMode);
        // Names are gathered from both the video list and the event list, so the test does not
        // depend on which list holds the clip or the photo.
        List<String> names = new ArrayList<>();
        for (RemoteFile f : albumService.remoteResService.getRecyclerVideoList()) {
            names.add(f.name);
        }
        for (RemoteFile f : albumService.remoteResService.getEventFileList()) {
            names.add(f.name);
        }
        assertTrue(names.toString(), names.contains(VIDEO));
        assertTrue(names.toString(), names.contains(PHOTO));
    }

    @Test
    public void downloadsFileIntoAppStorageWithRecord() throws Exception {
        SdkStart.connect();
        RemoteFile video = listed(VIDEO);
        List<RemoteFile> files = new ArrayList<>();
        files.add(video);
        // As FileDownloadActivity.
        albumService.cameraDownloadMgr.downloadFile(files, true, true);
        // The wait ends on either 4 or 5, so it stops as soon as the download settles on one of
        // them; only 4 then passes.
        SdkStart.waitFor("download finished", () -> video.downStatus == 4 || video.downStatus == 5);
        assertEquals(4, video.downStatus);
        File local = new File(video.downloadPath);
        // The download lands in the app's user video folder under the camera's file name, with all
        // 65536 bytes.
        assertEquals(new File(StorageMgr.USER_VIDEO_PATH, VIDEO), local);
        assertTrue(local.getPath(), local.isFile());
        assertEquals(videoSize, local.length());
        assertTrue(video.isDownloaded());
        // The download also recorded the file in the local video database, found by its path.
        assertNotNull("local database record", new VVideoDaoPlus().findByLocalPath(local.getPath()));
    }

    @Test
    public void deletesFileOnCamera() {
        SdkStart.connect();
        RemoteFile photo = listed(PHOTO);
        assertTrue(albumService.remoteResService.deleteFile(photo, false, null));
        assertFalse(new File(camera.getCard(), "CARDV/PHOTO/" + PHOTO).exists());
        assertFalse(albumService.remoteResService.getEventFileList().contains(photo));
    }

    @Test
    public void formatsSdCard() {
        Device dev = SdkStart.connect();
        // As SdFormatTask.
        assertEquals(0, cameraService.cmdSender.setDeviceSdcardFormat(dev, 1).code);
        assertEquals(0, camera.getCard().toPath().resolve("CARDV/MOVIE").toFile().list().length);
        assertEquals(0, camera.getCard().toPath().resolve("CARDV/PHOTO").toFile().list().length);
        assertEquals(0, dev.params.sdUsed);
        assertEquals(StandInCamera.CARD_CAPACITY, dev.params.sdFree);
    }

    @Test
    public void disconnects() {
        Device dev = SdkStart.connect();
        // Listing first fills the file lists and puts the camera in playback mode, so the checks
        // below show that the disconnect cleared the lists and set the mode back to movie.
        listed(VIDEO);
        cameraService.deviceDisconnect(dev);
        assertFalse(dev.isConnected());
        assertNull(cameraService.curConnectedDevice);
        assertNull(cameraService.deviceRouter);
        assertEquals(CameraService.CAMERA_MOVIE_MODE, cameraService.curWorkMode);
        // The disconnect event emptied the camera's file lists.
        assertTrue(albumService.remoteResService.getRecyclerVideoList().isEmpty());
        assertTrue(albumService.remoteResService.getEventFileList().isEmpty());
    }

    @Test
    public void connectingWithoutAnsweringCameraEndsNotConnected() throws Exception {
        Device dev = SdkStart.connect();
        cameraService.deviceDisconnect(dev);
        // With the camera stopped, nothing answers on its address, so discovery returns null and
        // the connect of the known device fails.
        camera.stop();
        long start = System.currentTimeMillis();
        assertNull("nothing found", cameraService.deviceDiscover(null));
        // A known camera that no longer answers: the logon fails.
        cameraService.deviceConnect(dev);
        assertFalse(dev.isConnected());
        // The failed connect leaves its code in dev.uCode.
        assertEquals(131332, dev.uCode);
        assertNull(cameraService.curConnectedDevice);
        // Discovery and the failed connect together must finish within 30 seconds, so neither of
        // them waits without bound.
        assertTrue(System.currentTimeMillis() - start < 30000);
    }

    /**
     * Refreshes the camera's lists, searches the video list and then the event list, and returns
     * the first file whose name matches; a missing name fails the test and lists every file.
     */
    private RemoteFile listed(String name) {
        assertTrue(albumService.remoteResService.refreshCameraFileListAndChangModeToPlayback(true));
        List<RemoteFile> all = new ArrayList<>(albumService.remoteResService.getRecyclerVideoList());
        all.addAll(albumService.remoteResService.getEventFileList());
        for (RemoteFile f : all) {
            if (name.equals(f.name)) {
                return f;
            }
        }
        throw new AssertionError(name + " not listed in " + all);
    }
}
