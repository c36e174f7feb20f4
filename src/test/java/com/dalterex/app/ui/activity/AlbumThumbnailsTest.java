package com.dalterex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.dalterex.app.ScreenStart;
import com.dalterex.app.R;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.fragment.AlbumTabFragment;
import com.dalterex.app.ui.handler.album.remote.RemoteAlbumListLayout;
import com.dalterex.app.ui.widget.player.PlayViewLayout;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.net.AddressUtil;
import app.ui.dialog.DefaultDialog;
import remote.RemoteRequest;
import standin.StandInCamera;

/**
 * The album grids' thumbnails against the stand-in camera (NVT): the camera album shows the
 * thumbnail it fetched (cmd 4001), a tapped clip plays in the remote player, and after the
 * download the local album shows the thumbnail too. A download page left before the camera
 * switched mode starts no download.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumThumbnailsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StandInCamera camera;
    private MainActivity main;

    @After
    public void tearDown() {
        camera.stop();
        AddressUtil.deviceAddress = System.getProperty("dalterex.device.address", "");
        ScreenStart.stop();
        assertEquals(Collections.emptyList(), ScreenStart.crashes);
    }

    /** The stand-in NVT camera with one clip, the app's start, the connect and the camera album. */
    private CameraAlbumActivity openCameraAlbum() throws Exception {
        camera = new StandInCamera(StandInCamera.NVT, tmp.newFolder("card"));
        byte[] data = new byte[16 * 1024];
        StandInCamera.movieHeader(data, 10);
        Files.write(new File(camera.getCard(), "CARDV/MOVIE/2026_0101_100000_001.MP4").toPath(), data);
        AddressUtil.deviceAddress = "127.0.0.1:" + camera.start(0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main = ScreenStart.main();
        // The phone's Wi-Fi gateway is this machine; connect as ConnectCameraTask does.
        ScreenStart.wifiGatewayHere(main);
        CameraService cameraService = DalterexSDK.getModule(CameraService.class);
        Device dev = cameraService.deviceDiscover(null);
        DalterexSDK.settingTable = RemoteRequest.getInstance().loadSettingTable(dev);
        cameraService.deviceConnect(dev);

        return ScreenStart.show(CameraAlbumActivity.class, new Intent(main, CameraAlbumActivity.class));
    }

    @Test
    public void cameraAndLocalGridsShowThumbnails() throws Exception {
        CameraAlbumActivity album = openCameraAlbum();
        RemoteAlbumListLayout remote = (RemoteAlbumListLayout) album.layouts.get(0);
        ImageView cover = ScreenStart.waitFor(() -> shown(remote.gridView), 20000);
        assertNotNull("camera album thumbnail", cover);
        RemoteFile clip = remote.fileList.get(0);
        assertTrue(clip.isThumbnailExists());
        // The clip tapped: the remote player streams it from the camera, as long as its header tells.
        ((View) cover.getParent().getParent()).performClick();
        RemoteVideoPlayerActivity player = ScreenStart.show(RemoteVideoPlayerActivity.class,
                ScreenStart.waitFor(() -> shadowOf(album).getNextStartedActivity(), 10000));
        PlayViewLayout view = (PlayViewLayout) player.currentView;
        assertTrue("playing", ScreenStart.waitFor(() -> view.mediaPlayer.isPlaying(), 10000));
        assertTrue(view.mediaPlayer.dataUrl, view.mediaPlayer.dataUrl.startsWith("http"));
        assertEquals(10000, view.mediaPlayer.getDuration());

        // As FileDownloadActivity, then Album tab, "more": the local album.
        ArrayList<RemoteFile> files = new ArrayList<>();
        files.add(clip);
        DalterexSDK.getModule(AlbumService.class).cameraDownloadMgr.downloadFile(files, true, true);
        ScreenStart.waitFor(clip::isDownloaded, 20000);
        main.viewPager.setCurrentItem(1);
        AlbumTabFragment tab = (AlbumTabFragment) main.fragments[1];
        ScreenStart.idle(500);
        tab.videoMoreLayout.performClick();
        AlbumActivity local = ScreenStart.show(AlbumActivity.class, shadowOf(main).getNextStartedActivity());
        assertNotNull("local album thumbnail", ScreenStart.waitFor(() -> shown(local.layouts.get(0)), 20000));
    }

    @Test
    public void downloadsLeftBeforeTheCameraSwitchesModeStartNone() throws Exception {
        CameraAlbumActivity album = openCameraAlbum();
        RemoteAlbumListLayout remote = (RemoteAlbumListLayout) album.layouts.get(0);
        assertNotNull("camera album listed", ScreenStart.waitFor(() -> shown(remote.gridView), 20000));
        RemoteFile clip = remote.fileList.get(0);
        // As the album's download: the page reads its files from tmpDownFileList.
        List<RemoteFile> downloads = DalterexSDK.getModule(AlbumService.class).remoteResService.tmpDownFileList;
        downloads.clear();
        downloads.add(clip);
        CameraService cameraService = DalterexSDK.getModule(CameraService.class);
        // The camera's switch to playback (CameraService is its lock) ends only after the user
        // cancelled the downloads and the page is gone.
        synchronized (cameraService) {
            ActivityController<FileDownloadActivity> page = Robolectric.buildActivity(FileDownloadActivity.class,
                    new Intent(album, FileDownloadActivity.class)).setup();
            page.get().cancelButton.performClick();
            ((DefaultDialog) ShadowDialog.getLatestDialog()).dialogView.findViewById(R.id.second_btn).performClick();
            assertTrue(page.get().isFinishing());
            page.pause().stop().destroy();
        }
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if ("SWITCH_PLAYBACK".equals(t.getName())) {
                t.join(20000);
            }
        }
        ScreenStart.idle(0);
        assertEquals("a download started", 0, clip.downStatus);
    }

    /** The first grid cover of the view that shows a picture, or null. */
    private static ImageView shown(View grid) {
        ImageView cover = grid.findViewById(R.id.file_cover_img);
        return cover != null && cover.getDrawable() != null ? cover : null;
    }
}
