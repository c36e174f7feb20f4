package com.dalterex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.dalterex.app.R;
import com.dalterex.app.ScreenStart;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.ui.activity.fragment.AlbumTabFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import standin.StandInCamera;

/**
 * A camera clip in the local album, opened from the Album tab: edit and share. The clip's length
 * comes from its metadata and the share from the media store, both given host-side (src/test/host).
 */
@RunWith(RobolectricTestRunner.class)
public class LocalClipEditShareTest {

    private MainActivity main;
    private File clip;

    @Before
    public void setUp() throws Exception {
        // The user allows the storage the album asks for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main = ScreenStart.main();
        // A 10 s clip named as the cameras name them, saved into the local album.
        clip = new File(StorageMgr.USER_VIDEO_PATH, "2026_0101_100000_001.MP4");
        clip.getParentFile().mkdirs();
        byte[] data = new byte[16 * 1024];
        StandInCamera.movieHeader(data, 10);
        Files.write(clip.toPath(), data);
        DalterexSDK.getModule(AlbumService.class).localResService.newFileSave(clip.getPath());
    }

    @After
    public void tearDown() {
        ScreenStart.stop();
        assertEquals(Collections.emptyList(), ScreenStart.crashes);
    }

    /** Album tab, the clip's tile: the local video player on the clip. */
    private LocalVideoPlayerActivity openClip() {
        main.viewPager.setCurrentItem(1);
        AlbumTabFragment tab = (AlbumTabFragment) main.fragments[1];
        View tile = ScreenStart.waitFor(() -> tab.videoFileList.getChildCount() > 0
                && tab.videoFileList.getChildAt(0).getTag() != null ? tab.videoFileList.getChildAt(0) : null, 10000);
        tile.performClick();
        return ScreenStart.show(LocalVideoPlayerActivity.class, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void editSavesMp4ClipAndHandsItToShare() {
        LocalVideoPlayerActivity player = openClip();
        player.findViewById(R.id.file_filter_btn_lay).performClick();
        Intent editIntent = shadowOf(player).getNextStartedActivity();
        assertEquals(10000, editIntent.getLongExtra(VideoEditActivity.KEY_VIDEO_DURATION, 0));
        VideoEditActivity edit = ScreenStart.show(VideoEditActivity.class, editIntent);
        // Save with the whole clip selected and nothing changed.
        edit.findViewById(R.id.video_edit_all_done).performClick();
        Intent share = ScreenStart.waitFor(() -> shadowOf(edit).getNextStartedActivity(), 10000);
        assertEquals(edit.getString(R.string.dialog_save_to_local_album_des), ShadowToast.getTextOfLatestToast());
        assertEquals(VideoShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(clip.getPath(), share.getStringExtra("key_share_video_path"));
    }

    @Test
    public void shareReachesChooserWithFile() {
        LocalVideoPlayerActivity player = openClip();
        player.findViewById(R.id.file_share_btn_lay).performClick();
        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", send.getType());
        // The media store row the share hands on is the clip's.
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        try (Cursor row = main.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(clip.getPath(), row.getString(0));
        }
    }
}
