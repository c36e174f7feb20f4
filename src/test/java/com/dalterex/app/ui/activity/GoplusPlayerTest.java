package com.dalterex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.dalterex.app.ScreenStart;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.handler.album.remote.RemoteAlbumListLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.device.jieli.GoPlusDeviceRouter;

/**
 * The GoPlus family's camera album (devApiType 7): a clip not yet downloaded opens the GoPlus
 * player on it. No GoPlus camera can be reached here (its command channel keeps the code's fixed
 * port 8081), so the test sets what its connect leaves: the device and its router, and the file
 * list as the GoPlus playback handler hands it over.
 */
@RunWith(RobolectricTestRunner.class)
public class GoplusPlayerTest {

    @After
    public void tearDown() {
        ScreenStart.stop();
        assertEquals(Collections.emptyList(), ScreenStart.crashes);
    }

    @Test
    public void opensOnTappedClip() {
        MainActivity main = ScreenStart.main();
        // The phone's Wi-Fi gateway (the camera the player streams from) is this machine.
        ScreenStart.wifiGatewayHere(main);
        CameraService cameraService = DalterexSDK.getModule(CameraService.class);
        Device dev = new Device();
        dev.devType = 7;
        dev.devApiType = 7;
        cameraService.curConnectedDevice = dev;
        cameraService.deviceRouter = new GoPlusDeviceRouter(main);
        CameraAlbumActivity album = ScreenStart.show(CameraAlbumActivity.class, new Intent(main, CameraAlbumActivity.class));
        // The camera's fourth file, a clip.
        RemoteVideo clip = new RemoteVideo();
        clip.name = "20260101100000_MOVI0003.avi";
        clip.remoteUrl = "MOVI0003.avi";
        clip.index = 3;
        List<RemoteFile> videos = new ArrayList<>();
        videos.add(clip);
        DalterexSDK.getModule(AlbumService.class).remoteResService
                .remoteFileListChanged(new ArrayList<>(), videos, new ArrayList<>(), new ArrayList<>());
        RemoteAlbumListLayout layout = (RemoteAlbumListLayout) album.layouts.get(0);
        View cell = ScreenStart.waitFor(() -> {
            for (RemoteAlbumListLayout.ItemHolder h : new ArrayList<>(layout.adapter.getItemHolderSet())) {
                if (h.file == clip) {
                    return (View) h.imageLayout.getParent();
                }
            }
            return null;
        }, 10000);

        cell.performClick();
        Intent next = ScreenStart.waitFor(() -> shadowOf(album).getNextStartedActivity(), 10000);
        GoplusPlayerActivity player = ScreenStart.show(GoplusPlayerActivity.class, next);
        assertEquals(clip.name, player.albumTitleView.getText().toString());
        assertEquals(3, player.fileIndex);
    }
}
