package com.dalterex.app.core.modules.camera.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.album.service.RemoteResService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import app.allwin.AllWinDeviceRouter;
import standin.StandInCamera;

/**
 * The Allwinner family's camera jobs (devType 6) through CameraService, against the stand-in camera
 * on 127.0.0.1: its :8082 /api/ commands, its file database and files, and its mail socket (9999).
 */
@RunWith(RobolectricTestRunner.class)
public class AllwinnerCameraJobsTest {

    private static final String VIDEO = "/mnt/extsd/video/2026_0101_100000_001.mp4";
    private static final String PHOTO = "/mnt/extsd/photo/2026_0101_100500_002.jpg";

    private StandInCamera camera;
    private CameraService service;

    @Before
    public void setUp() throws Exception {
        camera = new StandInCamera(StandInCamera.ALLWIN, null);
        service = SdkStart.start(camera, 0);
    }

    @After
    public void tearDown() {
        SdkStart.stop(camera);
    }

    private byte[] onCard(String path, int size) throws IOException {
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            data[i] = (byte) (i * 3);
        }
        Files.write(new File(camera.getCard(), path).toPath(), data);
        return data;
    }

    @Test
    public void connectsChangesASettingAndDownloadsFromTheAlbumWithoutAWorkModeCommand() throws Exception {
        byte[] clip = onCard(VIDEO, 30000);
        onCard(PHOTO, 2000);
        // ConnectCameraTask: discover the camera on the phone's Wi-Fi, then connect it.
        Device dev = SdkStart.connect(AllWinDeviceRouter.class);
        assertEquals("STANDIN_AW", dev.ssid);
        assertEquals("SI6_V1.0.0", dev.version);
        // The connect set the camera's clock: the date went with the command.
        assertTrue(camera.getNoted("setsystime"), camera.getNoted("setsystime").matches("\\d{14}"));

        // CameraSettingActivity: the loop file duration, sent as its option's index
        assertEquals(0, service.cmdSender.setVideoRecordFileDuration(dev, 2).code);
        assertEquals("2", camera.getSetting("rec_split_duration"));
        // SettingDeviceAccountFragment: a new Wi-Fi password
        assertEquals(0, service.cmdSender.setDeviceAccount(dev, dev.ssid, "Secret2026", false).code);
        assertEquals("Secret2026", camera.getNoted("wifi_pwd"));

        // CameraAlbumActivity: into playback mode, then the lists from the camera's file database.
        SdkStart.listAndDownload(VIDEO, clip);
        assertEquals(PHOTO, DalterexSDK.getModule(AlbumService.class).remoteResService.getEventFileList().get(0).remoteUrl);
        // The camera's mail socket was opened after the connect: its heartbeat arrived.
        SdkStart.waitFor("mail heartbeat", () -> "4016".equals(camera.getNoted("cmd_id")));
    }

    @Test
    public void listsTheAlbumWhenTheCardHoldsAClipWithAShortName() throws Exception {
        byte[] clip = onCard(VIDEO, 30000);
        // A clip named without a date (under 14 characters), the card's newest, so the camera's file
        // database lists it first: its time is then taken from the database's time column.
        onCard("/mnt/extsd/video/A.MP4", 1000);
        long time = new File(camera.getCard(), VIDEO).lastModified() / 1000 * 1000 + 60000;
        assertTrue(new File(camera.getCard(), "/mnt/extsd/video/A.MP4").setLastModified(time));
        SdkStart.connect(AllWinDeviceRouter.class);

        // CameraAlbumActivity: the list is published with both clips, the dated one downloads.
        SdkStart.listAndDownload(VIDEO, clip);
        RemoteResService remote = DalterexSDK.getModule(AlbumService.class).remoteResService;
        RemoteFile[] named = new RemoteFile[1];
        SdkStart.waitFor("the short-named clip listed", () -> {
            for (RemoteFile f : remote.getRecyclerVideoList()) {
                named[0] = "/mnt/extsd/video/A.MP4".equals(f.remoteUrl) ? f : named[0];
            }
            return named[0] != null;
        });
        assertEquals(2, remote.getRecyclerVideoList().size());
        assertEquals(time, named[0].createTime);
    }
}
