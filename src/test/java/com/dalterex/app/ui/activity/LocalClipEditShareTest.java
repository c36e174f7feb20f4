/*
 * Exercises a clip in the local album under Robolectric. setUp grants media permissions, starts
 * the app to MainActivity and writes a 16 KiB file with a 10-second movie header into the user
 * video folder, registering it with the album's local resource service. Four of the six tests open
 * the clip through openClip, from the Album tab's first tile into the local video player, to check
 * playback and seeking, paging between two clips, save handing off to share, and the share
 * chooser's media-store row. The other two go through Settings to pick a time format and read the
 * album's date sections, and across a restart to wait for the album's ready event. Gestures come
 * from hand-built MotionEvents and direct pager calls, with ScreenStart.idle advancing time
 * between steps.
 */
package com.dalterex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dalterex.app.R;
import com.dalterex.app.ScreenStart;
import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.ui.activity.fragment.AlbumTabFragment;
import com.dalterex.app.ui.handler.album.local.LocalAlbumListLayout;
import com.dalterex.app.ui.widget.player.PlayViewLayout;
import com.dalterex.app.ui.widget.player.SimplePlayerControllerLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import javax.imageio.ImageIO;

import app.media.MediaPlayer;

import standin.StandInCamera;

/**
 * A camera clip in the local album, opened from the Album tab: play, edit and share, its date in
 * the chosen time format, the album at the next start. The clip's length comes from its metadata,
 * its playback from the media player and the share from the media store, all given host-side
 * (src/test/host).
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
        // The video folder may not exist yet in a fresh test app, so its parents are created
        // first.
        clip.getParentFile().mkdirs();
        byte[] data = new byte[16 * 1024];
        // Writes a header for a 10-second movie into the buffer; the player shows this as /00:10
        // and the edit intent carries it as 10000 ms.
        StandInCamera.movieHeader(data, 10);
        Files.write(clip.toPath(), data);
        // Registers the file with the local album so the Album tab can list it.
        DalterexSDK.getModule(AlbumService.class).localResService.newFileSave(clip.getPath());
    }

    @After
    public void tearDown() {
        ScreenStart.stop();
        // Checked after ScreenStart stops, so any crash recorded during the test fails it.
        assertEquals(Collections.emptyList(), ScreenStart.crashes);
    }

    /** Album tab, the clip's tile: the local video player on the clip. */
    private LocalVideoPlayerActivity openClip() {
        // Page 1 of the main pager is the Album tab, and fragments[1] holds its fragment.
        main.viewPager.setCurrentItem(1);
        AlbumTabFragment tab = (AlbumTabFragment) main.fragments[1];
        // Waits up to 10 s for the first video tile to carry a tag; a tile without one is treated
        // as not yet ready to click.
        View tile = ScreenStart.waitFor(() -> tab.videoFileList.getChildCount() > 0
                && tab.videoFileList.getChildAt(0).getTag() != null ? tab.videoFileList.getChildAt(0) : null, 10000);
        tile.performClick();
        // The click only queues the player's intent; ScreenStart.show builds the activity from it.
        return ScreenStart.show(LocalVideoPlayerActivity.class, shadowOf(main).getNextStartedActivity());
    }

    /** The clip plays: its length shown, pause and play, a seek on the bar, on to its end. */
    @Test
    public void clipPlaysToItsEnd() {
        PlayViewLayout view = (PlayViewLayout) openClip().currentView;
        SimplePlayerControllerLayout controls = view.controllerLayout;
        assertTrue("playing", ScreenStart.waitFor(() -> view.mediaPlayer.isPlaying(), 5000));
        // A tap near the controller's left edge, then 400 ms of idle, before the time labels are
        // read.
        tap(controls, 1);
        ScreenStart.idle(400);
        assertEquals("/00:10", controls.totalTimeText.getText().toString());
        // The same button toggles: the first press pauses and the second resumes.
        controls.pauseButton.performClick();
        assertFalse(view.mediaPlayer.isPlaying());
        controls.pauseButton.performClick();
        assertTrue(view.mediaPlayer.isPlaying());
        SeekBar bar = controls.progressBar;
        // Taps 85% along the track between the paddings; on a 10 s clip that is 8.5 s, which
        // whole-second division below turns into 8.
        tap(bar, bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 0.85f);
        ScreenStart.idle(0);
        assertEquals(8, view.mediaPlayer.getCurrentPosition() / 1000);
        // 2.5 s of idle covers the remaining 1.5 s to the end with time to spare.
        ScreenStart.idle(2500);
        assertEquals(MediaPlayer.PlayerState.PLAYER_PLAYBACK_END, view.mediaPlayer.getState());
        assertEquals("00:10", controls.currentTimeText.getText().toString());
    }

    /** Swipe to clip 2, tap clip 1 in the thumbnail strip, swipe to clip 2 again: clip 2 plays. */
    @Test
    public void swipeAfterThumbnailTapPlaysThePageShown() throws Exception {
        // A copy under the next file name gives a second clip of the same length.
        File second = new File(clip.getParentFile(), "2026_0101_100100_002.MP4");
        Files.copy(clip.toPath(), second.toPath());
        DalterexSDK.getModule(AlbumService.class).localResService.newFileSave(second.getPath());
        LocalVideoPlayerActivity player = openClip();
        assertEquals(2, player.filePaths.size());
        // The opened clip's index is not fixed, so the other page is 1 - first: index 0 gives page
        // 1 and index 1 gives page 0.
        Integer first = player.currentIndex;
        swipe(player, 1 - first);
        RecyclerView strip = player.thumbList;
        View thumb = ScreenStart.waitFor(() -> {
            for (int i = 0; i < strip.getChildCount(); i++) {
                // Tags are compared with equals because first is a boxed Integer.
                if (first.equals(strip.getChildAt(i).getTag())) return strip.getChildAt(i);
            }
            return null;
        }, 5000);
        thumb.findViewById(R.id.recycler_image).performClick();
        ScreenStart.idle(500);
        // Tapping the thumbnail must move the player back to the first clip.
        assertEquals(first.intValue(), player.currentIndex);
        swipe(player, 1 - first);
        PlayViewLayout shown = (PlayViewLayout) player.currentView;
        assertTrue("the page shown plays", ScreenStart.waitFor(() -> shown.mediaPlayer.isPlaying(), 5000));
        // Every other page's player must be stopped, so at most one clip plays.
        for (int i = 0; i < player.pager.getChildCount(); i++) {
            View page = player.pager.getChildAt(i);
            assertTrue(page == shown || !((PlayViewLayout) page).mediaPlayer.isPlaying());
        }
    }

    /** A swipe that ends on the page. */
    private static void swipe(LocalVideoPlayerActivity player, int page) {
        player.pager.setCurrentItem(page, false);
        // The idle scroll state is handed to the activity's listener directly, as at the end of a
        // drag, so code that waits for a settled page runs.
        player.pageChangeListener.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
        ScreenStart.idle(500);
    }

    /** A finger's tap on the view at x. */
    private static void tap(View v, float x) {
        long t = SystemClock.uptimeMillis();
        // DOWN and UP 50 ms apart at the view's vertical middle, with no meta keys.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, v.getHeight() / 2f, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, v.getHeight() / 2f, 0));
    }

    @Test
    public void editSavesMp4ClipAndHandsItToShare() {
        LocalVideoPlayerActivity player = openClip();
        player.findViewById(R.id.file_filter_btn_lay).performClick();
        Intent editIntent = shadowOf(player).getNextStartedActivity();
        // The editor's intent carries the clip length in milliseconds: 10000 for the 10-second
        // header.
        assertEquals(10000, editIntent.getLongExtra(VideoEditActivity.KEY_VIDEO_DURATION, 0));
        VideoEditActivity edit = ScreenStart.show(VideoEditActivity.class, editIntent);
        // Save with the whole clip selected and nothing changed.
        edit.findViewById(R.id.video_edit_all_done).performClick();
        // Saving shows a toast and then starts the share screen; the wait allows up to 10 s.
        Intent share = ScreenStart.waitFor(() -> shadowOf(edit).getNextStartedActivity(), 10000);
        assertEquals(edit.getString(R.string.dialog_save_to_local_album_des), ShadowToast.getTextOfLatestToast());
        assertEquals(VideoShareActivity.class.getName(), share.getComponent().getClassName());
        // With nothing changed, the path handed to share is the original clip's, not a new file.
        assertEquals(clip.getPath(), share.getStringExtra("key_share_video_path"));
    }

    @Test
    public void albumDatesFollowTheChosenTimeFormat() {
        // Me, Settings, Time format: the second pattern (yyyy/M/d), not the English one.
        main.tabStrip.getChildAt(2).performClick();
        main.findViewById(R.id.rl_app_setting).performClick();
        AppSettingActivity settings = ScreenStart.show(AppSettingActivity.class, shadowOf(main).getNextStartedActivity());
        // Opens the time format dialog; its list's child at position 2 is the pattern tapped next.
        settings.timeFormatView.performClick();
        ScreenStart.idle(0);
        ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view)).getChildAt(2).performClick();
        // Album tab, "more": the local album's date heading.
        main.viewPager.setCurrentItem(1);
        // Lets the tab switch settle before the tab's more button is used.
        ScreenStart.idle(500);
        ((AlbumTabFragment) main.fragments[1]).videoMoreLayout.performClick();
        AlbumActivity album = ScreenStart.show(AlbumActivity.class, shadowOf(main).getNextStartedActivity());
        // layouts.get(0) is the local album list whose date sections are checked.
        LocalAlbumListLayout list = (LocalAlbumListLayout) album.layouts.get(0);
        // On failure the message lists the section keys that were found.
        assertTrue(list.datetimeSections.toString(),
                ScreenStart.waitFor(() -> list.datetimeSections.containsKey("2026/1/1"), 10000));
    }

    /** The album's scan at a later start, with a photo indexed before, ends with the album ready. */
    @Test
    public void albumIsReadyAtTheNextStart() throws Exception {
        File photo = new File(StorageMgr.USER_IMG_PATH, "2026_0101_100500_002.JPG");
        // A 64x36 JPEG in the image folder, indexed before the restart, so the next start's scan
        // meets an entry already in the index.
        ImageIO.write(new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        DalterexSDK.getModule(AlbumService.class).localResService.newFileSave(photo.getPath());
        // The wait's result is not asserted; it only gives the album module up to 10 s to finish
        // initializing before the app stops.
        ScreenStart.waitFor(() -> DalterexSDK.isModuleInited("module_album"), 10000);
        ScreenStart.stop();
        AlbumReady ready = new AlbumReady();
        // Registered before the restart so an event posted during start-up is not missed; the
        // finally block removes it from the shared default bus even if the wait fails.
        EventBus.getDefault().register(ready);
        try {
            main = ScreenStart.main();
            assertTrue(ScreenStart.waitFor(() -> ready.seen, 10000));
        } finally {
            EventBus.getDefault().unregister(ready);
        }
    }

    public static class AlbumReady {
        /**
         * volatile because the event can be delivered on another thread than the one polling seen.
         */
        volatile boolean seen;

        @Subscribe
        public void onAlbumMsg(AlbumEBusMsg<?> msg) {
            // With |= seen stays true once the matching message id arrives; later messages with
            // other ids do not clear it.
            seen |= msg.msgId == 198657;
        }
    }

    @Test
    public void shareReachesChooserWithFile() {
        LocalVideoPlayerActivity player = openClip();
        player.findViewById(R.id.file_share_btn_lay).performClick();
        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent in EXTRA_INTENT; its type and stream are checked on
        // that inner intent.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", send.getType());
        // The media store row the share hands on is the clip's.
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Reads the DATA column of the shared URI to tie the media-store row back to the clip's
        // file path; try-with-resources closes the cursor.
        try (Cursor row = main.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(clip.getPath(), row.getString(0));
        }
    }
}
