/*
 * Lets the user trim a video to a window between minDurationMs and maxDurationMs, preview it with
 * an optional speed change, a background track or muting and a sport watermark, and then export
 * the result and open the share screen. onCreate reads the source path and duration, then sizes a
 * 16:9 player and a thumbnail strip under a RangeSeekBar, and starts a thread that posts
 * thumbnails back through the handler. Strip scrolling and thumb dragging both rebuild
 * leftProgress and rightProgress from the seek bar values plus scrollPos. Handler ticks keep
 * playback looping inside that window. Panel choices stay provisional until confirmed. Export
 * chains converter steps in an AsyncJob, each writing a new file under THUMB_DIR that feeds the
 * next step.
 */
package com.dalterex.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalterex.app.R;
import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.modules.album.model.VBaseFile;
import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;
import com.dalterex.app.ui.widget.MarqueeTextView;
import com.dalterex.app.ui.widget.player.AbsPlayView;
import com.dalterex.app.ui.widget.player.PlaySpeedView;
import com.dalterex.app.ui.widget.seekbar.RangeSeekBar;
import com.dalterex.app.ui.widget.sport.views.HorizontalPanelView;
import com.dalterex.app.ui.widget.sport.views.VideoWatermarkView;
import com.dalterex.libs.player.PlayerManager;
import com.dalterex.libs.video.VideoLib;

import com.bumptech.glide.Glide;

import media.Mp4Converter;
import media.ProcessListenerAdapter;

import app.ui.dialog.DefaultDialog;
import app.ui.dialog.WaitingDialog;

import app.util.ImageUtils;
import app.bytes.ThreadUtils;

import app.bytes.FileUtils;
import app.bytes.IoUtils;
import app.bytes.Logger;
import app.util.StringUtils;

import app.share.DialogFactory;
import app.share.ScreenUtils;
import app.share.WeakHandler;

import app.core.AppCore;

import naming.TempPathBuilder;

import listener.ItemClickListener;

import async.AsyncJob;

import app.media.MediaPlayer;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class VideoEditActivity extends AbsActionbarActivity implements View.OnClickListener {

    /**
     * Pixel sizes converted from dp in setupTimeline and reused by the pointer, strip and
     * decoration maths; they are static, so every instance shares the last values written.
     */
    public static int sideMargin;
    public static int edgeMargin;
    public static int thumbHeight;
    public static int borderWidth;

    /**
     * Upper bound in ms for the crop window. The seek bar range ends at the smaller of this and
     * the source duration, and the strip only scrolls when the source is longer than this.
     */
    public static int maxDurationMs = 30000;
    /**
     * Lower bound in ms for the crop window. It is handed to the seek bar as its minimum cut, and
     * export refuses any shorter window.
     */
    public static int minDurationMs = 6000;
    /**
     * Delay in ms between pointer redraws driven by message 3, which comes to about twenty redraws
     * a second at 50.
     */
    public static int refreshIntervalMs = 50;

    /**
     * Intent extra keys read in readIntentParams. The duration key is also reused when the share
     * screen is launched.
     */
    public static final String KEY_SRC_VIDEO_PATH = "key_src_video_path";
    public static final String KEY_VIDEO_DURATION = "key_video_duration";
    public static final String KEY_IS_SHARE_VIDEO = "key_is_share_video";

    /**
     * Holds the thumbnails and every intermediate export file; onDestroy deletes its files.
     */
    public static final String THUMB_DIR = StorageMgr.TEMP_CACHE_FILE_PATH + "video_analysis_thumb/";

    private static final String TAG = "VideoEditActivity";

    /**
     * Built from srcPath in setupTimeline. Its exist() decides whether the watermark switch is
     * shown and whether export adds an overlay.
     */
    public VTrack track;
    /**
     * setupTimeline forces this to false before the first call to setWatermarkVisible, so the
     * watermark starts off whatever this initial value is.
     */
    public boolean watermarkEnabled = true;
    /**
     * 设置水印
     */
    public final void setWatermarkVisible(boolean visible) {
        // Keeps the panel visibility, the player's watermark support and the switch icon in step
        // with the flag, so they change together.
        watermarkEnabled = visible;
        if (watermarkEnabled) {
            sportPanel.setVisibility(View.VISIBLE);
        } else {
            sportPanel.setVisibility(View.GONE);
        }
        playView.setSupportSportWatermark(watermarkEnabled);
        if (watermarkEnabled) {
            sportSwitch.setImageResource(R.drawable.video_btn_sr_off);
        } else {
            sportSwitch.setImageResource(R.drawable.video_btn_sr_on);
        }
    }

    /**
     * Created and started in setupTimeline, and cancelled and dropped in onDestroy so that a
     * running grab stops at its next frame.
     */
    public FrameExtractThread frameExtractor;

    /**
     * Shared instance from Mp4Converter.getInstance(), initialised with srcPath in setupTimeline
     * before thumbnail extraction or export uses it.
     */
    public Mp4Converter converter;

    public ImageView btnCancel;
    public TextView titleText;

    public ViewGroup cropArea;
    public TextView playTimeText; /* video currently playing length of time */
    public TextView totalTimeText; /* video total duration */
    public ViewGroup seekParentLayout; /* cropping frame viewgroup */

    public RecyclerView thumbRecycler; /* frame list */
    public ThumbAdapter thumbAdapter; /* adapter */
    /**
     * Grows only from handler message 2 on the main thread, one item per extracted frame, with the
     * adapter notified of each insert.
     */
    public List<ThumbItem> thumbItems = new ArrayList<>(); /* frame bitmap collection */
    public RangeSeekBar rangeSeekBar; /* drag controls */
    public ImageView progressPointer; /* video playing time pointer */

    /**
     * Absolute positions in the source video, computed as the seek bar selection plus scrollPos,
     * with the left side clamped at 0. They bound playback, the pointer and the export cut.
     */
    public long leftProgress; /* left side drag progress in video ( 0 - duration ) */
    public long rightProgress; /* right side drag progress in video ( 0 - duration ) */

    /**
     * Read from the intent; a value of zero or less finishes the activity before any view is set
     * up.
     */
    public long durationMs; /* source video duration */

    /**
     * 视频播放组件的父布局，按16:9设置大小
     */
    public ViewGroup playerLayout;
    /**
     * 播放视频组件
     */
    public AbsPlayView playView;

    public VideoWatermarkView watermarkView;

    public HorizontalPanelView sportPanel;
    /**
     * 编辑面板
     */
    public ViewGroup panelLayout;
    /**
     * 音乐选择面板
     */
    public View musicLayout;
    /**
     * 底部进入音乐选择界面
     */
    public ViewGroup intoMusicLayout;
    /**
     * 底部进入音乐选择图标
     */
    public ImageView intoMusicIcon;
    /**
     * 底部进入音乐选择文字
     */
    public MarqueeTextView intoMusicText;
    /**
     * 编辑面板的取消控件
     */
    public ImageView panelCancelBtn;
    /**
     * 编辑面板标题
     */
    public TextView panelNameText;
    /**
     * 编辑面板完成按钮
     */
    public ImageView panelDoneBtn;
    /**
     * 底部区域所需的音乐图标集合
     */
    public RecyclerView musicRecycler;
    /**
     * 底部区域所需的音乐对象数组
     */
    public List<MusicItem> musicItems = new ArrayList<>();
    /**
     * Created in setupTimeline after musicItems is filled; its selection marks the item currently
     * previewed.
     */
    public MusicAdapter musicAdapter;
    /**
     * 将要播放的音乐index
     */
    public int musicIndex = 0;
    /**
     * 保存的音乐index
     */
    public int savedMusicIndex = 0;
    /**
     * 将要播放的音乐path
     */
    public String musicPath;
    /**
     * 保存的音乐path
     */
    public String savedMusicPath;
    /**
     * 是否静音
     */
    public boolean muted = false;

    /* music adapter click listener */
    public ItemClickListener itemClickListener;

    /**
     * A single animation instance shared by the bottom music icon and the selected list item,
     * loaded in initViews with a linear interpolator so the spin is steady.
     */
    public Animation rotateAnim;

    /**
     * Shown while export runs; handler message 5 rewrites its text with the percent carried in
     * arg1.
     */
    public WaitingDialog waitingDialog;
    /* user operation mark */
    public boolean scrolling = false, draggingLeft, playingBeforeDrag;
    /* last horizontal scrolling offset */
    public int lastScrollX;

    /**
     * 滑动产生的时间偏移(ms)
     */
    public long scrollPos;
    /* minimum size that slides the effective trigger value */
    public int touchSlop;

    /* selected crop duration */
    public long cropDuration;

    /* the duration time associated with each pixel */
    public float averageMsPerPx;

    /* the number of pixels corresponding to each time */
    public float pxPerMs;

    public float speed = 1.0f;
    /**
     * The speed being previewed in the panel, written by setPlaybackSpeed. speed holds the
     * confirmed value that export uses, and cancelPanelEdit puts the player back to speed.
     */
    public float playerSpeed = 1.0f;

    /**
     * Main bottom bar and panel bar; switchPanel shows exactly one of them.
     */
    public ViewGroup barLayout;
    public ViewGroup panelBarLayout;
    /**
     * 编辑后视频的保存路径
     */
    public String outputPath;
    /**
     * 原始视频文件路径
     */
    public String srcPath;
    /**
     * 原始视频文件扩展名
     */
    public String srcExt;

    /* launched to share the video */
    public boolean isShareVideo;
    /**
     * Tapping this starts saveEditedVideo.
     */
    public TextView allDoneText;
    public ViewGroup speedLayout;
    public TextView speedText;
    public PlaySpeedView speedView;

    public ViewGroup muteLayout;
    public ImageView muteIcon;
    public TextView muteText;

    /**
     * Toggles the sport watermark. setupTimeline hides it unless the feature flag is on and the
     * track exists.
     */
    public ImageView sportSwitch;

    /**
     * Underlined in initViews; tapping it opens the URI from a string resource with ACTION_VIEW.
     */
    public TextView ccLinkText;

    /**
     * Main-thread dispatcher that reaches the activity through getTarget. Message 1 is the player
     * tick, 2 appends a thumbnail, 3 redraws the pointer, 4 resets the play-time colour and 5
     * shows export percent.
     */
    public WeakHandler<VideoEditActivity> handler = new WeakHandler<VideoEditActivity>(this) {
        @Override
        public void handleMessage(Message message) {
            VideoEditActivity activity = (VideoEditActivity) getTarget();
            // Once getTarget yields null, pending messages are ignored instead of touching views.
            if (null == activity) {
                return;
            }
            int messageType = message.what;
            // onPlayerTick removes and re-posts message 1, so one message keeps a once-per-second
            // loop alive until stopPlayer or pausePlayer removes it.
            if (messageType == 1) {
                activity.onPlayerTick();
            } else if (messageType == 2) {
                Object object = message.obj;
                // Thumbnails are added here, not on the extracting thread, so the list and adapter
                // change only on the main thread.
                if ((object != null) && (object instanceof ThumbItem)) {
                    ThumbItem thumbItem = (ThumbItem) object;
                    activity.thumbItems.add(thumbItem);
                    activity.thumbAdapter.notifyItemInserted(activity.thumbItems.size() - 1);
                }
            } else if (messageType == 3) {
                activity.updateProgressPointer();
            } else if (messageType == 4) {
                // Drops any queued duplicates, so the colour reset runs once per burst.
                removeMessages(4);
                activity.playTimeText.setTextColor(activity.getColor(R.color.white_full));
            } else if (messageType == 5) {
                int finishedPercent = message.arg1;
                // arg1 is the progress value that onSegmentDone copied from the converter.
                if (waitingDialog != null) {
                    waitingDialog.setMessage(finishedPercent + "%");
                }
            }

        }
    };

    /**
     * Code that onPostExecute compares the export result against.
     */
    public final int exportCanceledCode = 10000;

    @Override
    public void onCreate(Bundle bundle) {
        // The order matters. readIntentParams may call finish, and the isFinishing check then
        // stops setup before any view is touched. initViews must run before setupTimeline, and
        // setupListeners must come last because it uses the rangeSeekBar that setupTimeline
        // creates.
        super.onCreate(bundle);
        setContentView(R.layout.activity_video_edit_layout);
        readIntentParams();
        if (isFinishing()) {
            return;
        }
        initViews();
        setupTimeline();
        setupListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The tick and pointer chains are cancelled first. The handler is then nulled, which makes
        // addThumb and onSegmentDone drop later posts from background work.
        handler.removeMessages(1);
        handler.removeMessages(3);
        // Removes thumbnails and intermediate export files from the temp folder.
        FileUtils.deleteFiles(THUMB_DIR, null);
        if (frameExtractor != null) {
            frameExtractor.cancel();
            frameExtractor = null;
        }
        if (handler != null) {
            handler.clearPendingMessages();
            handler = null;
        }
        if (playView != null) {
            playView.release();
            playView = null;
        }
        // Releases the shared background-music player, which this screen drives through play and
        // pause.
        PlayerManager.getInstance().release();
        if (watermarkView != null) {
            watermarkView.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses only when video is playing, which leaves the tick chain alone while idle.
        MediaPlayer mediaPlayer = playView.getMediaPlayer();
        if (null != mediaPlayer && mediaPlayer.isPlaying()) {
            pausePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on first launch too, so playback starts 200 ms after the first resume at the left
        // edge of the window.
        handler.postDelayed(this::restartPlayback, 200);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the video and the background music and cancels the tick chain.
        PlayerManager.getInstance().pause();
        stopPlayer();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Dispatches by view id. Every branch but mute falls through to the end of the method.
        if ((R.id.btn_cancel == viewId)) {
            showExitDialog();
        } else if (R.id.video_edit_all_done == viewId) {
            saveEditedVideo();
        } else if (R.id.video_edit_panel_cancel == viewId) {
            cancelPanelEdit();
        } else if (R.id.video_edit_panel_done == viewId) {
            confirmPanelEdit();
        } else if (R.id.video_edit_into_music == viewId) { //进入音乐编辑界面
            switchPanel(true, false);
        } else if (R.id.video_edit_speed == viewId) { //进入修改视频播放速度；
            switchPanel(true, true);
        } else if (R.id.video_edit_mute_layout == viewId) {
            // The video stays silent while a track is chosen, because the player is muted when
            // muted is true or musicIndex is not 0. Only the label of item 0 changes, between its
            // mute and original-sound strings.
            muted = !muted;
            updateMuteIcon(muted);
            setPlayerMute(muted || musicIndex != 0);
            if (muted) {
                musicItems.get(0).name = getString(R.string.video_addmusic_itemname_mute);
                musicItems.get(0).iconRes = R.drawable.ic_original_sound_nor;

            } else {
                musicItems.get(0).name = getString(R.string.video_addmusic_itemname_orgin);
                musicItems.get(0).iconRes = R.drawable.ic_original_sound_nor;

            }
            // Rebinds only the first list item; the early return skips the remaining branches.
            musicAdapter.notifyItemChanged(0);
            return;
        } else if (R.id.tv_sport_panel_switch == viewId) {
            setWatermarkVisible(!watermarkEnabled);
        } else if (R.id.tv_cc_by_3 == viewId) {
            // Opens the licence link in whatever app handles ACTION_VIEW for that URI.
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri contentUrl = Uri.parse(getString(R.string.link_music_cc));
            intent.setData(contentUrl);
            startActivity(intent);
        }
    }

    /**
     * 恢复播放
     */
    private void restartPlayback() {
        // Used by onResume's delayed post; it restarts from the left edge, not from the last
        // position.
        playFrom(leftProgress);
    }

    /**
     * 取消面板中的修改，恢复保存的速度和音乐
     */
    public final void cancelPanelEdit() {
        // Puts the player back to the confirmed speed and restores the last confirmed music.
        // switchPanel runs first because it clears the bottom icon's spin and marquee, so the
        // saved track's animation is applied after it and survives.
        setPlaybackSpeed(speed);
        switchPanel(false, false);
        musicPath = savedMusicPath;
        musicIndex = savedMusicIndex;
        if (savedMusicIndex == 0) {
            intoMusicIcon.setImageDrawable(getDrawable(R.drawable.v_edit_btn_addmusic));
            intoMusicText.setText(getString(R.string.video_edit_choice_music));
        } else {
            MusicItem music = musicItems.get(savedMusicIndex);
            intoMusicIcon.setImageDrawable(getDrawable(music.iconRes));
            intoMusicText.setText(music.name);
            //遮罩旋转
            intoMusicIcon.setAnimation(rotateAnim);
            //跑马灯
            intoMusicText.setSelected(true);
            intoMusicText.setScrollEnable(true);
        }
        // Restarts preview so muting and music match the restored choice.
        playFrom(leftProgress);
    }

    /**
     * 保存播放设置
     */
    public final void confirmPanelEdit() {
        //退回到主面板
        switchPanel(false, false);
        //保存音乐选择
        savedMusicPath = musicPath;
        // Commits the preview into the saved fields that cancelPanelEdit restores from. Like
        // cancel, this runs after switchPanel so the animation set below is not cleared.
        savedMusicIndex = musicIndex;
        //如果保存的是音乐，则修改底部的音乐icon和音乐文字
        if (musicIndex != 0) {
            MusicItem music = musicItems.get(musicIndex);
            intoMusicIcon.setImageDrawable(getDrawable(music.iconRes));
            intoMusicText.setText(music.name);
            //遮罩旋转
            intoMusicIcon.setAnimation(rotateAnim);
            //跑马灯
            intoMusicText.setSelected(true);
            intoMusicText.setScrollEnable(true);
        } else {
            intoMusicIcon.setImageDrawable(getDrawable(R.drawable.v_edit_btn_addmusic));
            intoMusicText.setText(getString(R.string.video_edit_choice_music));
        }
        //保存播放速度
        speed = playerSpeed;
        // The bottom label shows the speed as text such as "1.5x". An exact 1 shows the default
        // title instead.
        setPlaybackSpeed(speed);
        if (speed == 1) {
            speedText.setText(getString(R.string.title_modify_speed));
        } else {
            speedText.setText(speed + "x");
        }
        playFrom(leftProgress);
    }

    /**
     * Checks the extension and then the window length before any work. For example, a window from
     * 3000 to 8000 is 5000 ms, below 6000, so the error names 6 seconds. A valid window shows a
     * dialog for up to 180 s, stops preview and runs the export through post.
     */
    public final void saveEditedVideo() {
        String ext = FileUtils.getExtension(srcPath);
        // Only the extensions mp4, mov, avi and ts pass this check, in any case.
        if (!( ext.equalsIgnoreCase("mp4") || ext.equalsIgnoreCase("mov") || ext.equalsIgnoreCase("avi") || ext.equalsIgnoreCase("ts"))) {
            showError(getString(R.string.comm_unsupport));
            return;
        }
        // rightProgress - leftProgress is the crop length in ms; both bounds are checked against
        // it, and equality with either bound passes.
        if ((rightProgress - leftProgress) < minDurationMs) {
            showError(MessageFormat.format(getString(R.string.share_video_time_too_short), minDurationMs / 1000));
            return;
        }
        if ((rightProgress - leftProgress) > maxDurationMs) {
            showError(MessageFormat.format(getString(R.string.report_video_time_too_long), maxDurationMs / 1000));
            return;
        }
        waitingDialog = WaitingDialog.showWaiting(this, MessageFormat.format(getString(R.string.dialog_operate_file_des), getString(R.string.dialog_operate_file_filter)), Boolean.TRUE);
        waitingDialog.showForSeconds(180);
        stopPlayer();
        post(this::runExport);
    }

    /**
     * 退出视频编辑功能
     */
    public final void showExitDialog() {
        // Two-button confirmation; only the second button leaves the screen.
        DefaultDialog confirmPopup = DialogFactory.createTwoButtonDialog(this,
                getString(R.string.exit_filter_dialog_content),
                "needPermission_DLG");
        confirmPopup.setFirstButtonText(getString(R.string.comm_btn_cancel));
        confirmPopup.setSecondButtonText(getString(R.string.comm_btn_exit));
        // The lambda keeps the dialog reference so the handler can dismiss it before finishing.
        confirmPopup.setSecondButtonListener(view -> onExitConfirmed(confirmPopup, view));
        confirmPopup.show();
    }

    /**
     * Dismisses first so the dialog does not outlive the finishing activity.
     */
    private void onExitConfirmed(DefaultDialog popup, View button) {
        popup.dismiss();
        finish();
    }

    /**
     * 计算缩略图列表当前的水平偏移值
     */
    public final int getScrollOffset() {
        // Derives absolute scroll from the first visible item, assuming all items share one width:
        // position × width − left. For example, index 2, width 141 and left −30 give 312. The
        // first item's view is pushed right by the decoration, so at rest this yields minus that
        // padding. It needs at least one laid-out item.
        LinearLayoutManager layoutManager = (LinearLayoutManager) thumbRecycler.getLayoutManager();
        int currentPos = layoutManager.findFirstVisibleItemPosition();
        View firstView = layoutManager.findViewByPosition(currentPos);
        int itemWidth = firstView.getWidth();
        int itemLeft = firstView.getLeft();
        return currentPos * itemWidth - itemLeft;
    }

    /**
     * Seek bar values are relative to the visible strip, so scrollPos is added to turn them into
     * source times. For example, min 2000 with scrollPos 10000 gives a leftProgress of 12000.
     */
    public final RangeSeekBar.OnRangeSeekBarChangeListener rangeListener = new RangeSeekBar.OnRangeSeekBarChangeListener() {
        @Override
        public void onRangeChanged(RangeSeekBar rangeSeekBar, long min, long max, int action, boolean isMin, RangeSeekBar.Thumb thumb) {
            leftProgress = min + scrollPos >= 0 ? min + scrollPos : 0;
            rightProgress = max + scrollPos;
            // Tells MOVE handling which edge to seek to.
            draggingLeft = (thumb == RangeSeekBar.Thumb.MIN);
            Logger.d(TAG, "-----drag minValue----->>>>>>" + min);
            Logger.d(TAG, "-----drag maxValue----->>>>>>" + max);
            Logger.d(TAG, "-----drag leftProgress----->>>>>>" + leftProgress);
            Logger.d(TAG, "-----drag rightProgress----->>>>>>" + rightProgress);
            switch (action) {
                default:
                    break;
                // Touch down pauses preview so the frame under the thumb stays put.
                case MotionEvent.ACTION_DOWN:
                    scrolling = false;
                    pausePlayer();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // playingBeforeDrag is only cleared here; when it is set, the play-time colour
                    // reset is queued as message 4.
                    if (playingBeforeDrag) {
                        handler.removeMessages(4);
                        handler.sendEmptyMessage(4);
                        playingBeforeDrag = false;
                    }
                    // scrolling makes playFrom a no-op and zeroes the time display while the thumb
                    // moves, and the video seeks to the moving edge so it shows the frame at that
                    // bound.
                    scrolling = true;
                    MediaPlayer mediaPlayer = playView.getMediaPlayer();
                    if (null != mediaPlayer) {
                        mediaPlayer.seekTo(draggingLeft ? leftProgress : rightProgress);
                    }
                    updateTimeText();
                    break;
                // Release resumes looping from the new left edge and records the chosen length.
                case MotionEvent.ACTION_UP:
                    scrolling = false;
                    playFrom(leftProgress);
                    updateTimeText();
                    cropDuration = rightProgress - leftProgress;
                    Logger.d(TAG, "-----cropDuration----->>>>>>" + cropDuration);
                    break;
            }
        }
    };

    /**
     * Method-reference target for the post in saveEditedVideo.
     */
    private void runExport() {
        runExportTask();
    }

    /**
     * Converter callbacks set these flags, and the overlay step in doInBackground polls them.
     * volatile makes each write visible to that polling thread.
     */
    public class OverlayListener extends ProcessListenerAdapter {
        public volatile boolean finished;
        public volatile boolean encoded;
        public volatile boolean interrupted;

        @Override
        public void onInterrupt(String reason) {
            super.onInterrupt(reason);
            interrupted = true;
        }

        /**
         * encoded ends the wait loop without finished being set, so that step then returns -4.
         */
        @Override
        public void onEncodeEx(String command, String opt, String input) {
            super.onEncodeEx(command, opt, input);
            encoded = true;
        }

        @Override
        public void onSegmentDone(String file, int progress, long rangeLeft, long rangeRight, Object object) {
            Logger.d(TAG, "curZipProgress " + rangeLeft + " progress=" + progress + " maxTime=" + rangeRight);
            Bitmap frame = watermarkView.getWatermark(rangeLeft);
            //合成时更改叠加图片
            if (frame != null) {
                converter.setOverlayBitmap(frame);
            }
            Message message = Message.obtain();
            message.arg1 = progress;
            message.what = 5;
            // The handler is null after onDestroy, and then the progress is dropped.
            if (handler != null) {
                handler.sendMessage(message);
            }
        }

        @Override
        public void onError(String msg) {
            // Errors also set encoded, which stops the wait loop and leaves finished false.
            super.onError(msg);
            encoded = true;
        }

        @Override
        public void onFinish(String output) {
            super.onFinish(output);
            finished = true;
        }
    }

    /**
     * Runs the export off the main thread. The instance initializer runs when the job is built, so
     * the decisions below are fixed from the state at that moment.
     */
    public final void runExportTask() {
        new AsyncJob<Void, Integer>() {

            public boolean hasBgm;
            public float durationSec;
            public String extension;
            public boolean hasOverlay;
            public boolean needCrop;
            public boolean changeSpeed;

            {
                // A crop is needed whenever the window is shorter than the whole source.
                // durationSec is the window in seconds, for example 12500 ms → 12.5.
                long cropLen = rightProgress - leftProgress;
                long len = durationMs;
                needCrop = cropLen < len;
                // Uses musicPath, the value last previewed, and not savedMusicPath.
                hasBgm = !StringUtils.isEmpty(musicPath);
                hasOverlay = watermarkEnabled && track.exist();
                changeSpeed = speed != 1.0;
                durationSec = (rightProgress - leftProgress) / 1000f;
                extension = FileUtils.getExtension(srcPath);
            }

            @Override
            public Integer doInBackground(Void voidParam) {
                // Prepares the watermark data for the window and speed before any file step runs.
                if (hasOverlay) {
                    watermarkView.writeOsd(leftProgress, rightProgress, speed);
                }
                int res = 0;
                String inputFile = srcPath;
                String outputFile = null;
                float resultDuration = durationSec;
                try {
                    // A TS source is first rewritten as MP4, and extension is switched so the
                    // final copy is named .mp4.
                    if (srcExt.equalsIgnoreCase("ts")) {
                        outputFile = THUMB_DIR + System.currentTimeMillis() + "_ts" + ".mp4";
                        res = converter.convertTsToMp4(inputFile, outputFile);
                        if (res != 0) {
                            Logger.e(TAG, "to mp4 failed:" + inputFile);
                            return res;
                        }
                        extension = "mp4";
                        inputFile = outputFile;
                    }
                    // Re-encodes to MP4 before speed or overlay work. Each step names its output
                    // by the current time in ms under THUMB_DIR and then becomes the next step's
                    // input.
                    if (changeSpeed || hasOverlay ) {
                        outputFile = THUMB_DIR + System.currentTimeMillis() + ".mp4";
                        res = converter.convertToMp4(inputFile, outputFile);
                        if (res != 0) {
                            Logger.e(TAG, "to mp4 failed:" + inputFile);
                            return res;
                        }
                        inputFile = outputFile;
                    }
                    if (needCrop) {
                        outputFile = THUMB_DIR + System.currentTimeMillis() + "." + FileUtils.getExtension(inputFile);
                        // Cuts from leftProgress to rightProgress, both in ms and with the full
                        // source duration passed along. The output keeps the input's extension.
                        res = converter.cutVideo(leftProgress, rightProgress, durationMs, inputFile, outputFile, true);
                        if (res != 0) {
                            Logger.e(TAG, "crop failed:" + inputFile);
                            return res;
                        }
                        inputFile = outputFile;
                    }
                    if (changeSpeed ) {
                        outputFile = THUMB_DIR + System.currentTimeMillis() + "." + FileUtils.getExtension(inputFile);
                        if (Mp4Converter.changeSpeed(inputFile, outputFile, speed) ) {
                            // Output length shrinks with speed: 12.5 s at 2.0 becomes 6.25 s. That
                            // shorter length is what the audio step fits the track to.
                            resultDuration /= speed;
                        } else {
                            Logger.e(TAG, "change speed failed:" + inputFile);
                            return -4;
                        }
                        inputFile = outputFile;
                    }
                    outputFile = THUMB_DIR + System.currentTimeMillis() + "." + FileUtils.getExtension(inputFile);
                    // Muted with a track, or a track alone, replaces the audio; muted without a
                    // track strips it. With neither, res keeps the 0 from earlier steps and the
                    // prepared outputFile is not used.
                    if (muted) {
                        if (hasBgm) {
                            res = VideoLib.getInstance().replaceAudio(inputFile, musicPath, outputFile, resultDuration);
                        } else {
                            res = VideoLib.getInstance().muteVideo(inputFile, outputFile);
                        }
                        inputFile = outputFile;
                    } else if (hasBgm) {
                        res = VideoLib.getInstance().replaceAudio(inputFile, musicPath, outputFile, resultDuration);
                        inputFile = outputFile;
                    }
                    if (res != 0) {
                        Logger.e(TAG, "audio mix failed:" + inputFile);
                        return res;
                    }
                    // addOverlay returns before it finishes. The loop polls every 500 ms until any
                    // flag is set, and only finished counts as success.
                    if ( hasOverlay) {
                        outputFile = THUMB_DIR + System.currentTimeMillis() + "." + FileUtils.getExtension(inputFile);
                        OverlayListener listener = new OverlayListener();
                        converter.addOverlay(inputFile, outputFile, true, listener);
                        while (!listener.encoded && !listener.finished && !listener.interrupted) {
                            ThreadUtils.sleep(500);
                        }
                        if (!listener.finished) {
                            Logger.e(TAG, "overlay failed:" + inputFile);
                            return -4;
                        }
                    } else {
                        // With no overlay, the last produced file, or the source itself if no step
                        // ran, is the result.
                        outputFile = inputFile;
                    }
                    // The final file is copied to a path built from the source path and the whole
                    // seconds of the result. For example, 12.5 s gives 12. Its extension is "mp4"
                    // if the source was TS. With nothing changed, the source itself is handed on.
                    if (res == 0 && !outputFile.equals(srcPath)) {
                        inputFile = TempPathBuilder.buildTempPath(srcPath, (long) resultDuration);
                        inputFile = FileUtils.getFileNameNoExt(inputFile) + "." + extension;
                        FileUtils.copyFile(outputFile, inputFile);
                        // The copy is registered with the album module, and the returned file
                        // travels in an EventBus message.
                        VBaseFile sourceFile = ((AlbumService) DalterexSDK.getModule("module_album")).localResService.newFileSave(inputFile);
                        EventBus.getDefault().post(new AlbumEBusMsg(197637, sourceFile));
                    }
                    // Holds the copied path, or srcPath when nothing was changed; the share screen
                    // receives it.
                    outputPath = inputFile;
                    return res;
                } catch (Exception exception) {
                    // Any exception during the chain becomes result -1.
                    Logger.e(TAG, exception);
                    return -1;
                }
            }

            @Override
            public void onPostExecute(Integer resultCode) {
                // The dialog closes first. A non-zero code shows the unsupported message, and zero
                // shows the saved-to-album message, opens the share screen with the output path
                // and window length in ms, and finishes this screen.
                waitingDialog.dismiss();
                if (resultCode != 0) {
                    showError(getString(R.string.comm_unsupport));
                } else {
                    if (resultCode != exportCanceledCode) {
                        showError(R.string.dialog_save_to_local_album_des);
                        Intent intent = new Intent(VideoEditActivity.this, VideoShareActivity.class);
                        intent.putExtra("key_share_video_path", outputPath);
                        intent.putExtra(KEY_VIDEO_DURATION, (rightProgress - leftProgress));
                        startActivity(intent);
                        finish();
                    }
                }
            }
        }.execute();
    }

    /**
     * 格式化视频时间成{分钟：秒}
     *
     * @param timeMs 要格式化的视频时间
     * @return 格式化后的时间String
     */
    public final String formatTime(long timeMs) {
        // Uses the magnitude, then takes whole seconds and wraps minutes at 60 with hours dropped.
        // 75000 gives "01:15", and 3725000 gives "02:05".
        long totalTime = Math.abs(timeMs);
        long totalSeconds = totalTime / 1000;
        int seconds = (int) (totalSeconds % 60);
        int minutes = (int) ((totalSeconds / 60) % 60);
        return String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * 从视频中抽取缩略图
     */
    public class FrameGrabber {

        /**
         * Set through cancel and checked before each frame in grabRange. Width and height are the
         * thumbnail target size.
         */
        public volatile boolean cancelled;
        public int width, height;

        public FrameGrabber(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public final String grabFrame(MediaMetadataRetriever retriever, long time) {
            // The retriever takes microseconds, so ms × 1000; OPTION_CLOSEST_SYNC returns the
            // nearest sync frame to that time.
            long timeUs = time * 1000;
            Bitmap frame;
            try {
                frame = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                if (frame != null) {
                    String filePath = null;
                    // The scaled copy is saved as JPEG only when THUMB_DIR exists, otherwise the
                    // path stays null. In both cases the bitmap is recycled afterwards, since only
                    // the file is kept.
                    Bitmap bitmap = scaleBitmap(frame);
                    if (FileUtils.exists(THUMB_DIR)) {
                        filePath = THUMB_DIR + System.currentTimeMillis() + "_" + time + ".jpeg";
                        ImageUtils.saveBitmapToFile(bitmap, filePath);
                    }
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    return filePath;
                }
            } catch (Exception ex) {
                Logger.e(TAG, ex);
            }
            return null;
        }

        /**
         * 批量获取视频帧
         */
        public void grabWithConverter(String filePath, long durationMs, int count) {
            // This is floating-point division, converted to seconds. For example,
            // 90000 / 15 / 1000 = 6, and 7000 / 5 / 1000 = 1.4.
            float interval = durationMs / (float) count / 1000f;
            // The converter reports each extracted frame through onProgressChanged, with the
            // frame's file path in object.
            converter.extractFrames(interval, count, filePath, THUMB_DIR, new ProcessListenerAdapter() {

                @Override
                public void onProgressChanged(String file, int progress, Object object) {
                    String path = (String) object;
                    addThumb(path, progress);
                }
            });
        }

        /**
         * Spreads count frames evenly from startMs to endMs using integer division by count - 1,
         * so count must be at least 2. For example, 0–30000 with 5 frames gives 7500 ms steps: 0,
         * 7500, 15000, 22500 and a last frame.
         */
        public void grabRange(String videoPath, long startMs, long endMs, int count) {
            MediaMetadataRetriever retriever = null;
            try {
                retriever = new MediaMetadataRetriever();
                retriever.setDataSource(videoPath);
                long interval = (endMs - startMs) / (count - 1);
                for (int i = 0; i < count; i++) {
                    // Cancel releases the retriever and stops, and the finally block releases it
                    // again quietly.
                    if (cancelled) {
                        Logger.d(TAG, "-------ok-stop-stop-->>>>>>>>>");
                        retriever.release();
                        break;
                    }
                    long currentTimeMs = startMs + (interval * i);
                    if (i == (count - 1)) {
                        String path;
                        // When the steps are over a second, the last frame comes 800 ms before the
                        // end, for example 29200 for an end of 30000; otherwise it is taken at
                        // endMs itself.
                        if (interval > 1000) {
                            currentTimeMs = endMs - 800; // 最后一帧取视频结束前800ms
                            path = grabFrame(retriever, currentTimeMs);
                            addThumb(path, currentTimeMs);
                        } else {
                            path = grabFrame(retriever, endMs);
                            addThumb(path, endMs);
                        }
                        continue;
                    }

                    String path = grabFrame(retriever, currentTimeMs);
                    addThumb(path, currentTimeMs);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                IoUtils.releaseQuietly(retriever);
            }
        }

        /**
         * Scales x and y independently to width × height, so the aspect ratio is not kept. For
         * example, 1920×1080 to 141×108 uses 0.073 and 0.1. The source is recycled, so callers
         * must not reuse it.
         */
        public final Bitmap scaleBitmap(Bitmap source) {
            if (source == null) {
                return null;
            }
            int w = source.getWidth();
            int h = source.getHeight();
            float sx = width * 1.0f / w;
            float sy = height * 1.0f / h;
            Matrix matrix = new Matrix();
            matrix.postScale(sx, sy);
            Bitmap newbmp = Bitmap.createBitmap(source, 0, 0, w, h, matrix, true);
            if (!source.isRecycled()) {
                source.recycle();
            }
            return newbmp;
        }

        /**
         * Only the path is stored. The item travels to the main thread as message 2, and it is
         * dropped once the handler is null.
         */
        public final void addThumb(String path, long time) {
            ThumbItem item = new ThumbItem();
            item.path = path;
            Message msg = Message.obtain();
            msg.obj = item;
            msg.what = 2;
            if (handler != null) {
                handler.sendMessage(msg);
            }
        }

        public void cancel() {
            cancelled = true;
        }
    }

    public final void readIntentParams() {
        // Both extras are required: an empty path or a duration of zero or less logs, finishes and
        // skips the share flag.
        srcPath = getIntent().getStringExtra(KEY_SRC_VIDEO_PATH);
        srcExt = FileUtils.getExtension(srcPath);
        durationMs = getIntent().getLongExtra(KEY_VIDEO_DURATION, 0);
        if (StringUtils.isEmpty(srcPath) || durationMs <= 0) {
            Logger.e(TAG, "video source path is empty or video duration <= 0");
            finish();
            return;
        }
        isShareVideo = getIntent().getBooleanExtra(KEY_IS_SHARE_VIDEO, false);
    }

    public final void initViews() {
        // Only looks up and configures views; sizes and the seek bar are set later in
        // setupTimeline.
        setStatusBarStyle(0, false);
        btnCancel = findViewById(R.id.btn_cancel);
        titleText = findViewById(R.id.tv_head_center_title);
        playerLayout = findViewById(R.id.video_filter_player_layout);
        playView = findViewById(R.id.play_surface_view);
        watermarkView = findViewById(R.id.sport_watermark);
        sportPanel = findViewById(R.id.sport_panel);
        sportPanel.setVisibility(View.GONE);
        intoMusicLayout = findViewById(R.id.video_edit_into_music);
        intoMusicIcon = findViewById(R.id.video_edit_into_music_img);
        intoMusicText = findViewById(R.id.video_edit_into_music_txt);
        speedLayout = findViewById(R.id.video_edit_speed);
        // The speed entry is hidden unless isSpeedEditSupported allows it.
        speedLayout.setVisibility(isSpeedEditSupported() ? View.VISIBLE : View.GONE);
        speedText = findViewById(R.id.video_edit_speed_txt);
        intoMusicText.setText(getString(R.string.video_edit_choice_music));
        speedText.setText(getString(R.string.title_modify_speed));
        
        allDoneText = findViewById(R.id.video_edit_all_done);
        cropArea = findViewById(R.id.video_crop_area);
        playTimeText = findViewById(R.id.tv_crop_video_play_time);
        totalTimeText = findViewById(R.id.tv_crop_video_total_time);
        seekParentLayout = findViewById(R.id.range_seek_parent_layout);
        thumbRecycler = findViewById(R.id.video_thumb_recycler_view);
        progressPointer = findViewById(R.id.iv_video_pointer);
        // The container that setupTimeline fills with the seek bar created in code.
        seekContainer = (LinearLayout) findViewById(R.id.ll_range_seek_layout);

        // Preview loops and is configured without pause support. Looping inside the window is
        // handled by onPlayerTick.
        playView.setCacheWaitLayout(false);
        playView.setHwDecodeMode(true);
        playView.setPlayLoop(true);
        playView.setSupportPause(false);

        musicLayout = findViewById(R.id.video_edit_music_layout);
        speedView = findViewById(R.id.video_edit_speed_layout);
        musicRecycler = findViewById(R.id.music_recycler_view);
        panelLayout = findViewById(R.id.video_edit_panel_layout);
        muteLayout = findViewById(R.id.video_edit_mute_layout);
        muteIcon = findViewById(R.id.video_edit_mute_img);
        muteText = findViewById(R.id.video_edit_mute_text);

        ccLinkText = findViewById(R.id.tv_cc_by_3);
        ccLinkText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        panelCancelBtn = findViewById(R.id.video_edit_panel_cancel);
        panelNameText = findViewById(R.id.video_edit_panel_name);
        panelDoneBtn = findViewById(R.id.video_edit_panel_done);

        // 运动水印切换按钮
        sportSwitch = findViewById(R.id.tv_sport_panel_switch);
        // INVISIBLE rather than GONE keeps the panel's space reserved in the layout.
        panelLayout.setVisibility(View.INVISIBLE);
        barLayout = findViewById(R.id.video_edit_bar);
        panelBarLayout = findViewById(R.id.video_edit_panel_bar);

        ScreenUtils.setStatusBarTransparent(this);
        // Loaded once and shared; the linear interpolator keeps the rotation speed constant.
        rotateAnim = AnimationUtils.loadAnimation(VideoEditActivity.this, R.anim.rotate_animation);
        rotateAnim.setInterpolator(new LinearInterpolator());

    }

    /**
     * Requires the feature flag and an mp4, mov or ts source; avi passes the save check but gets
     * no speed entry.
     */
    public final Boolean isSpeedEditSupported() {
        return AppCore.getInstance().configHelper.featureConfig.isSpeedEditEnabled() && (srcExt.equalsIgnoreCase("mp4") || srcExt.equalsIgnoreCase("mov") || srcExt.equalsIgnoreCase("ts"));
    }

    /**
     * Must run after setupTimeline, because rangeSeekBar is created there and is null before.
     */
    public final void setupListeners() {
        btnCancel.setOnClickListener(this);
        sportSwitch.setOnClickListener(this);
        intoMusicLayout.setOnClickListener(this);
        speedLayout.setOnClickListener(this);
        panelCancelBtn.setOnClickListener(this);
        panelDoneBtn.setOnClickListener(this);
        muteLayout.setOnClickListener(this);
        ccLinkText.setOnClickListener(this);
        allDoneText.setOnClickListener(this);
        thumbRecycler.addOnScrollListener(scrollListener);
        rangeSeekBar.setOnRangeSeekBarChangeListener(rangeListener);
        // Read by each MusicViewHolder when a list item is tapped.
        itemClickListener = (view, position) -> onMusicItemClicked(view, position);
        speedView.setOnSpeedChangedListener(new PlaySpeedView.OnSpeedChangedListener() {
            @Override
            public void onSpeedChanged(float showSpeed) {
                // Only previews the speed: it sets the player and playerSpeed. speed changes only
                // on confirm.
                setPlaybackSpeed(showSpeed);
            }

        });

    }

    /**
     * Position 0 gives the video its own audio back unless muted; any other position silences the
     * video so the track is heard alone. The track path is the music folder plus the item's path,
     * and preview restarts at the left edge.
     */
    private void onMusicItemClicked(View view, int position) {
        //select the original sound
        if (position == 0) {
            setPlayerMute(muted);
        } else {
            //mute original sound
            setPlayerMute(true);
        }
        //保存当前选择的音乐index
        musicIndex = position;
        //根据保存的index选择音乐path，0为原声
        musicPath = (position == 0) ? null : (StorageMgr.APP_MUSIC_THUMB_PATH + musicItems.get(position).path);
        musicAdapter.select(position);
        //刷新播放设置
        playFrom(leftProgress);
        //遮罩旋转
        ((MusicViewHolder) musicRecycler.getChildViewHolder(view)).icon.startAnimation(rotateAnim);
    }

    /**
     * 使用代码控制屏幕上控件的排列、定位
     */
    public final void setupTimeline() {
        // Must happen before the frame thread starts, because non-mp4 thumbnails go through this
        // converter.
        converter = Mp4Converter.getInstance();
        converter.init(srcPath);
        File dir = new File(THUMB_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Uses the shorter screen side so the player fits in either orientation. For example, 1080
        // gives 1080 × 607.
        int w = Math.min(dm.widthPixels, dm.heightPixels);
        int h = w * 9 / 16;
        // 按16:9设置播放器大小
        ViewGroup.LayoutParams lp = playerLayout.getLayoutParams();
        lp.width = w;
        lp.height = h;
        playerLayout.setLayoutParams(lp);
        sideMargin = ScreenUtils.dp2px(this, 42);
        edgeMargin = ScreenUtils.dp2px(this, 20);
        thumbHeight = ScreenUtils.dp2px(this, 44);
        borderWidth = ScreenUtils.dp2px(this, 4);

        ViewGroup.LayoutParams temp = seekParentLayout.getLayoutParams();
        // The strip's parent holds the thumbnails plus a border above and below, so thumbnails end
        // up 2 × borderWidth shorter than thumbHeight.
        temp.height = thumbHeight + 2 * borderWidth;
        seekParentLayout.setLayoutParams(temp);
        // 要截取的有效视频的时间片区长度，屏幕宽度减去两边的控件宽度和边距
        int clipTimeWidth = dm.widthPixels - sideMargin * 2 - edgeMargin * 2;

        // 缩略图数量
        int thumbCount = 5;
        // 缩略图的宽度
        int thumbWidth = clipTimeWidth / thumbCount;
        int thumbnailHeight = thumbHeight - 2 * borderWidth;
        // 缩略图列表的总宽度
        int thumbListWidth;
        ViewConfiguration viewConfiguration = ViewConfiguration.get(this);
        //touch threshold
        touchSlop = viewConfiguration.getScaledTouchSlop();
        thumbRecycler.setHasFixedSize(true);
        ToggleLayoutManager layoutManager = new ToggleLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        // The strip only scrolls for sources longer than the window limit; a source exactly at the
        // limit takes the second branch below but cannot scroll.
        layoutManager.canScroll = durationMs > maxDurationMs;
        thumbRecycler.setLayoutManager(layoutManager);
        thumbAdapter = new ThumbAdapter(thumbWidth, thumbnailHeight);
        thumbRecycler.setAdapter(thumbAdapter);
        // A short source fits five thumbnails inside the margins, so the strip covers exactly the
        // window and scrollPos stays 0.
        if (durationMs < maxDurationMs) {
            FrameLayout.LayoutParams tlp = (FrameLayout.LayoutParams) thumbRecycler.getLayoutParams();
            if (null != tlp) {
                tlp.topMargin = 2 * borderWidth;
                tlp.height = thumbnailHeight;
                tlp.leftMargin = sideMargin + edgeMargin;
                tlp.rightMargin = sideMargin + edgeMargin;
                thumbRecycler.setLayoutParams(tlp);
            }
            thumbCount = 5;
            thumbListWidth = clipTimeWidth;
        } else {
            FrameLayout.LayoutParams tlp = (FrameLayout.LayoutParams) thumbRecycler.getLayoutParams();
            if (null != tlp) {
                tlp.topMargin = 2 * borderWidth;
                tlp.height = thumbnailHeight;
                thumbRecycler.setLayoutParams(tlp);
            }
            // A long source gets five thumbnails per window-length, truncated: 90000 ms with a
            // 30000 limit gives 15, and 45000 gives 7. The strip width scales to match, for
            // example 708 × 15 / 5 = 2124 px.
            thumbCount = (int) ((durationMs * 1.0f / (maxDurationMs * 1.0f)) * 5f);
            thumbListWidth = clipTimeWidth * thumbCount / 5;
            int mDecorationSpace = sideMargin + edgeMargin;
            // Pads the first and last thumbnails by the side margins so both ends of the video can
            // line up with the window edges.
            thumbRecycler.addItemDecoration(new SpacingDecoration(mDecorationSpace, thumbCount));
        }
        long rangeMinValue = 0;
        // The seek bar spans at most one window; for longer sources the strip scroll supplies the
        // offset.
        long rangeMaxValue = (durationMs > maxDurationMs) ? maxDurationMs : durationMs;
        rangeSeekBar = new RangeSeekBar(this, rangeMinValue, rangeMaxValue);
        // 重置播放条到起始位置
        rangeSeekBar.setSelectedMinValue(rangeMinValue);
        rangeSeekBar.setSelectedMaxValue(rangeMaxValue);
        this.leftProgress = 0;
        this.rightProgress = rangeMaxValue;
        // 源视频时长等于最小截取时长时禁止修剪
        if (durationMs == minDurationMs) {
            rangeSeekBar.setEnabled(false);
        }
        // 最小截取的时间数
        rangeSeekBar.setMin_cut_time(minDurationMs);
        seekContainer.removeAllViews();
        seekContainer.addView(rangeSeekBar);
        // MOVE events only arrive while dragging with this on. Next, averageMsPerPx = duration /
        // strip width (90000 / 2124 ≈ 42.4) converts scroll into ms, and pxPerMs = window width /
        // window length (708 / 30000 ≈ 0.0236) places the pointer.
        rangeSeekBar.setNotifyWhileDragging(true);
        //milliseconds per pixel
        averageMsPerPx = (durationMs * 1.0f / thumbListWidth * 1.0f);
        //pixels per millisecond
        pxPerMs = (clipTimeWidth * 1.0f / (rightProgress - leftProgress));
        //crop video duration
        cropDuration = rightProgress - leftProgress;
        //update display time
        updateTimeText();
        //refresh thumbnail array
        frameExtractor = new FrameExtractThread(thumbWidth, thumbnailHeight, srcPath, rangeMinValue, durationMs, thumbCount);
        // Frames cover the whole source from 0 to durationMs and arrive over time through handler
        // message 2.
        frameExtractor.start();

        musicRecycler.setHasFixedSize(true);
        musicRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        //music thumbnail array
        int[] imageIds = new int[]{R.drawable.ic_original_sound_nor, R.drawable.img_music_shuhuan_sundayschild, R.drawable.img_music_shuhuan_30secondclassical, R.drawable.img_music_shuhuan_amazinggrace, R.drawable.img_music_huankuai_rags2richesrag, R.drawable.img_music_huankuai_askrufus, R.drawable.img_music_huankuai_comicalbanjo, R.drawable.img_music_donggan_busybody, R.drawable.img_music_donggan_hifibrutality, R.drawable.img_music_donggan_rockerchicks,};
        // music resource array
        String[] itemNames = getResources().getStringArray(R.array.video_filter_music_name);
        String[] itemPaths = getResources().getStringArray(R.array.video_filter_music_path);
        musicItems = new ArrayList<>();
        // Both string arrays must hold at least as many entries as the ten icons, or this loop
        // fails on the index.
        for (int i = 0; i < imageIds.length; i++) {
            musicItems.add(new MusicItem(imageIds[i], itemNames[i], itemPaths[i]));
        }
        musicAdapter = new MusicAdapter();
        //select original sound
        musicAdapter.selected.put(0, true);
        musicRecycler.setAdapter(musicAdapter);
        // The watermark starts off and its switch hidden. The switch is shown only when the
        // feature flag is on and the track exists, and even then the watermark stays off until
        // tapped.
        watermarkEnabled = false;
        sportSwitch.setVisibility(View.GONE);
        setWatermarkVisible(watermarkEnabled);
        track = new VTrack(srcPath);
        if(AppCore.getInstance().configHelper.featureConfig.isSportWatermarkEnabled()) {
            if (track.exist()) {
                sportSwitch.setVisibility(View.VISIBLE);
                setWatermarkVisible(watermarkEnabled);
            } else {
                sportSwitch.setVisibility(View.GONE);
            }
        } else {
            watermarkEnabled = false;
            playView.setSupportSportWatermark(watermarkEnabled);
            sportSwitch.setVisibility(View.GONE);
        }
    }

    public final void updateMuteIcon(Boolean muted) {
        // Swaps the checkbox image and the label colour to show the mute state.
        muteIcon.setImageDrawable(getDrawable(muted ? R.drawable.v_album_btn_sel_on : R.drawable.v_album_btn_sel_off ));
        muteText.setTextColor(getResources().getColor(muted ? R.color.white : R.color.color_575B63));
    }

    /**
     * open picks between the panel and the main bar. select chooses the speed panel when true and
     * the music panel when false. Leaving the music panel clears its list highlight, stops the
     * bottom entry's spin and marquee, and hides the crop area while music is open.
     */
    public final void switchPanel(boolean open, boolean select) {
        if (open) {
            barLayout.setVisibility(View.GONE);
            panelBarLayout.setVisibility(View.VISIBLE);
            panelLayout.setVisibility(View.VISIBLE);
            musicLayout.setVisibility(select ? View.GONE : View.VISIBLE);
            speedView.setVisibility(select ? View.VISIBLE : View.GONE);
        } else {
            barLayout.setVisibility(View.VISIBLE);
            panelBarLayout.setVisibility(View.GONE);
            panelLayout.setVisibility(View.INVISIBLE);
        }
        if (select) {
            panelNameText.setText(R.string.title_modify_speed);
            cropArea.setVisibility(View.VISIBLE);
            cropArea.setPadding(0, 0, 0, 0);
        } else {
            panelNameText.setText(R.string.title_add_music);
            cropArea.setVisibility(open ? View.GONE : View.VISIBLE);
            if (!open) {
                musicAdapter.clearSelection();
            } else {
                musicAdapter.select(musicIndex);
            }
            intoMusicIcon.clearAnimation();
            intoMusicText.setSelected(false);
            intoMusicText.setScrollEnable(false);
        }
    }

    public final void setPlayerMute(boolean muted) {
        // Does nothing before the player exists.
        MediaPlayer mediaPlayer = playView.getMediaPlayer();
        if (mediaPlayer != null) {
            mediaPlayer.setMute(muted);
        }
    }

    /**
     * Called first by playFrom, then re-posts itself as message 3 every refreshIntervalMs while a
     * player and layout params exist. It stops early once the activity is finishing.
     */
    public final void updateProgressPointer() {
        if (isFinishing()) {
            return;
        }
        updateTimeText();

        MediaPlayer mediaPlayer = playView.getMediaPlayer();
        // 检测mediaplayer是否为null
        if (null == mediaPlayer) {
            return;
        }

        if (progressPointer.getVisibility() == View.GONE) {
            progressPointer.setVisibility(View.VISIBLE);
        }
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) progressPointer.getLayoutParams();
        if (null != lp) {
            // 当前播放进度，目的为了不让滚动条的位置超出所选择的范围
            long current = mediaPlayer.getCurrentPosition();
            // The position is clamped to the window so the pointer never leaves the selected
            // range.
            if (current <= leftProgress) {
                current = leftProgress;
            }
            if (current > rightProgress) {
                current = rightProgress;
            }
            // Pointer x is the margins plus (time − scrollPos) × pxPerMs. For example, 186 +
            // (15000 − 10000) × 0.0236 ≈ 304 px. While scrolling, the pointer is pinned to the
            // left edge.
            if (scrolling) {
                float scrollX = (leftProgress - scrollPos) * pxPerMs;
                lp.leftMargin = (int) (sideMargin + edgeMargin + scrollX);
            } else {
                float scrollX = (current - scrollPos) * pxPerMs;
                lp.leftMargin = (int) (sideMargin + edgeMargin + scrollX);
            }
            progressPointer.setLayoutParams(lp);
            handler.sendEmptyMessageDelayed(3, refreshIntervalMs);
        }
    }

    public final void setPlaybackSpeed(float speed) {
        MediaPlayer mediaPlayer = playView.getMediaPlayer();
        if (mediaPlayer != null) {
            mediaPlayer.setSpeed(speed);
        }
        // Recorded even when no player exists, so the value is there once playback starts.
        playerSpeed = speed;
    }

    public final void updateTimeText() {
        long time = 0, total;
        MediaPlayer mediaPlayer = playView.getMediaPlayer();
        if (mediaPlayer != null) {
            // Elapsed time is measured from the left edge and floored at 0, and it is shown as 0
            // while scrolling. For example, position 15000 with a left edge of 12000 shows
            // "00:03", and a 20000 ms window shows "/00:20".
            time = mediaPlayer.getCurrentPosition() - leftProgress;
            if (time <= 0) {
                time = 0;
            }
        }
        time = (scrolling ? 0 : time);
        total = (rightProgress - leftProgress);
        playTimeText.setText(formatTime(time));
        totalTimeText.setText("/" + formatTime(total));
    }

    /**
     * Holds only the RangeSeekBar, which setupTimeline adds after clearing it.
     */
    public ViewGroup seekContainer;

    public final void onPlayerTick() {
        // Removing then re-posting keeps a single once-per-second tick pending.
        handler.removeMessages(1);
        long currentPosition = playView.getMediaPlayer().getCurrentPosition();
        long mLeftProgress = leftProgress;
        long mRightProgress = rightProgress;
        handler.sendEmptyMessageDelayed(1, 1000);
        Logger.d(TAG, "currentPosition = " + currentPosition + ", mLeftProgress = " + mLeftProgress + ", mRightProgress = " + mRightProgress);
        // restart 500 milliseconds before the right bound
        if (currentPosition >= mRightProgress - 500) {

            Logger.d(TAG, "currentPosition " + currentPosition + ", restart");
            playView.getMediaPlayer().seekTo(leftProgress);

            PlayerManager.getInstance().play(musicPath, true);

            handler.sendEmptyMessage(1);
            updateProgressPointer();
        }

        // The watermark is resized on every tick to the video's current dimensions.
        int width = playView.getMediaPlayer().width;
        int height = playView.getMediaPlayer().height;
        watermarkView.setWatermarkSize(track, width, height);
    }

    public final void playFrom(long startMs) {
        // Ignored while the strip or a thumb is moving; the stop or release of that motion calls
        // it again.
        if (!scrolling) {
            playView.prepare(srcPath, (startMs), null);

            MediaPlayer mediaPlayer = playView.getMediaPlayer();
            if (mediaPlayer != null) {
                // The video is silent when muted or when a track is chosen, so the two audio
                // sources never overlap.
                mediaPlayer.setMute(muted || !StringUtils.isEmpty(musicPath));
            }

            PlayerManager.getInstance().play(musicPath, true);

            // Starts the loop tick and the pointer chain for the new playback.
            handler.sendEmptyMessage(1);

            updateProgressPointer();
        }
    }

    public final void stopPlayer() {
        // Full stop used before export and in onStop: video stopped, music paused and the tick
        // cancelled.
        MediaPlayer mediaPlayer = playView.getMediaPlayer();
        if (null != mediaPlayer) {
            mediaPlayer.stop();
        }
        PlayerManager.getInstance().pause();
        handler.removeMessages(1);
    }

    public final void pausePlayer() {
        // Pauses only the video and cancels the tick, leaving the music player as it is, and
        // clears scrolling.
        scrolling = false;
        MediaPlayer mediaPlayer = playView.getMediaPlayer();
        if (null != mediaPlayer && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        handler.removeMessages(1);
    }

    /**
     * State 0 is the idle state: when the strip settles, preview restarts at the new left edge;
     * any other state marks scrolling.
     */
    public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == 0) {
                scrolling = false;
                playFrom(leftProgress);
            } else {
                scrolling = true;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            scrolling = false;
            // Changes smaller than touchSlop return before lastScrollX is updated, so small moves
            // add up until they pass the threshold.
            int scrollX = getScrollOffset();
            // ignore movements smaller than the touch slop
            if (Math.abs(lastScrollX - scrollX) < touchSlop) {
                return;
            }
            //left returns to the starting position
            if (scrollX == -(sideMargin + edgeMargin)) {
                scrollPos = 0;
            } else {
                //get the player object
                MediaPlayer mediaPlayer = playView.getMediaPlayer();
                //judge and pause
                if (mediaPlayer.isPlaying()) {
                    pausePlayer();
                }
                // Turns pixels scrolled past the rest position into ms. For example, scrollX 400
                // with 186 px of margins gives 586 × 42.4 ≈ 24846.
                scrollPos = (long) (averageMsPerPx * (sideMargin + edgeMargin + scrollX));
                leftProgress = rangeSeekBar.getSelectedMinValue() + scrollPos >= 0 ? rangeSeekBar.getSelectedMinValue() + scrollPos : 0;
                rightProgress = rangeSeekBar.getSelectedMaxValue() + scrollPos;
                Logger.d(TAG, "-----mAverageMsPx----->>>>>>" + averageMsPerPx);
                Logger.d(TAG, "-----scrollX----->>>>>>" + scrollX);
                Logger.d(TAG, "-----scrollPos----->>>>>>" + scrollPos);
                Logger.d(TAG, "-----mRangeSeekBar.getSelectedMinValue()----->>>>>>" + rangeSeekBar.getSelectedMinValue());
                Logger.d(TAG, "-----mRangeSeekBar.getSelectedMaxValue()----->>>>>>" + rangeSeekBar.getSelectedMaxValue());
                Logger.d(TAG, "-----scroll leftProgress----->>>>>>" + leftProgress);
                Logger.d(TAG, "-----scroll rightProgress----->>>>>>" + rightProgress);
                Logger.d(TAG, "-----cropDuration----->>>>>>" + (rightProgress - leftProgress));
                // Shows the frame at the new left edge while paused; playback resumes when
                // scrolling goes idle.
                mediaPlayer.seekTo(leftProgress);
                updateTimeText();
            }
            lastScrollX = scrollX;
        }
    };

    /**
     * Sizes each thumbnail one pixel narrower than its slot and to the given height.
     */
    public final class ThumbViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;

        public ThumbViewHolder(View itemView, int itemWidth, int itemHeight) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_video_thumb_image);
            ViewGroup.LayoutParams lp = image.getLayoutParams();
            if (null != lp) {
                lp.width = itemWidth - 1;
                lp.height = itemHeight;
                image.setLayoutParams(lp);
            }
        }
    }

    /**
     * Each row binds a stored bitmap if present, else loads the saved JPEG path with Glide.
     */
    public final class ThumbAdapter extends RecyclerView.Adapter<ThumbViewHolder> {

        public int itemWidth;
        public int itemHeight;

        public ThumbAdapter(int itemWidth, int itemHeight) {
            this.itemWidth = itemWidth;
            this.itemHeight = itemHeight;
        }

        @Override
        public ThumbViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_thumb_list_item, parent, false);
            return new ThumbViewHolder(view, itemWidth, itemHeight);
        }

        @Override
        public void onBindViewHolder(ThumbViewHolder holder, int position) {
            ThumbItem frameInfo = thumbItems.get(position);
            if (frameInfo.bitmap != null) {
                holder.image.setImageBitmap(frameInfo.bitmap);
            } else if (frameInfo.path != null) {
                Glide.with(getBaseContext()).load(frameInfo.path).into(holder.image);
            }
        }

        @Override
        public int getItemCount() {
            return thumbItems.size();
        }
    }

    /**
     * Selection is kept both as a SparseBooleanArray and as selectedIndex, so select can clear the
     * previous item cheaply.
     */
    public final class MusicAdapter extends RecyclerView.Adapter<MusicViewHolder> {

        public int selectedIndex = 0;
        public SparseBooleanArray selected = new SparseBooleanArray();

        public int selectedColor;
        public int normalColor;

        public MusicAdapter() {
            // Colours for selected and normal names, resolved once when the adapter is built.
            selectedColor = getColor(R.color.color_theme1_80);
            normalColor = getColor(R.color.white );
        }

        /**
         * Clears every mark but rebinds only the musicIndex row, the one switchPanel last
         * highlighted.
         */
        public void clearSelection() {
            selected.clear();
            notifyItemChanged(musicIndex);
        }

        @NonNull
        @Override
        public MusicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_filter_music_list_item, parent, false);
            return new MusicViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MusicViewHolder holder, int position) {
            // Mask and name colour follow selection for every row. Spin and marquee run only on a
            // selected track, never on original sound.
            MusicItem music = musicItems.get(position);
            holder.name.setText(music.name);

            holder.icon.setBackgroundResource(music.iconRes);

            boolean isSelected = selected.get(position);

            //选中不是原声的音乐，设置遮罩旋转和跑马灯
            if (isSelected && (position != 0)) {
                //遮罩旋转开始
                if (holder.icon.getAnimation() == null) {
                    holder.icon.setAnimation(rotateAnim);
                }
                //跑马灯开始
                if (!holder.name.isSelected()) {
                    holder.name.setSelected(true);
                    holder.name.setScrollEnable(true);
                }
            } else {
                //遮罩旋转停止
                holder.icon.clearAnimation();
                //跑马灯停止
                holder.name.setSelected(false);
                holder.name.setScrollEnable(false);
            }
            holder.mask.setVisibility(isSelected ? View.VISIBLE : View.GONE);
            holder.name.setTextColor(isSelected ? selectedColor : normalColor);
        }

        @Override
        public int getItemCount() {
            return musicItems.size();
        }

        public void select(int i) {
            // For example, with selectedIndex 3, select(5) unmarks 3, marks 5 and rebinds both
            // rows; selecting the same index only rebinds it.
            if (selectedIndex != i) {
                selected.put(selectedIndex, false);
                notifyItemChanged(selectedIndex);
            }
            selected.put(i, true);
            notifyItemChanged(i);
            selectedIndex = i;
        }
    }

    /**
     * Forwards each tap with the holder's adapter position to itemClickListener, which is set in
     * setupListeners.
     */
    public final class MusicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView icon;
        public ImageView mask;
        public MarqueeTextView name;

        public MusicViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            icon = itemView.findViewById(R.id.iv_music_item);
            name = itemView.findViewById(R.id.tv_music_name);
            mask = itemView.findViewById(R.id.iv_music_mask);
        }

        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    /**
     * Adds edge pixels left of the first item and right of the item at count − 1; count is fixed
     * when the decoration is built.
     */
    public final class SpacingDecoration extends RecyclerView.ItemDecoration {

        public int edge;
        public int count;

        public SpacingDecoration(int edge, int count) {
            this.edge = edge;
            this.count = count;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            if (position == 0) {
                outRect.left = edge;
                outRect.right = 0;
            } else if (position == count - 1) {
                outRect.left = 0;
                outRect.right = edge;
            } else {
                outRect.left = 0;
                outRect.right = 0;
            }
        }
    }

    /**
     * canScroll turns user horizontal scrolling on or off, and setupTimeline clears it for sources
     * no longer than the window.
     */
    public static final class ToggleLayoutManager extends LinearLayoutManager {

        public boolean canScroll = true;

        public ToggleLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        @Override
        public boolean canScrollHorizontally() {
            return canScroll;
        }
    }

    /**
     * iconRes is a drawable id and path is joined to the app music folder when chosen; position 0
     * stands for original sound.
     */
    public static final class MusicItem {

        public int iconRes;
        public String name;
        public String path;

        public MusicItem(int iconRes, String name, String path) {
            this.iconRes = iconRes;
            this.name = name;
            this.path = path;
        }
    }

    /**
     * One strip entry: a bitmap if set, otherwise a thumbnail file path.
     */
    public class ThumbItem {

        public Bitmap bitmap;
        public String path;
    }

    /**
     * 获取视频缩略图
     */
    public final class FrameExtractThread extends Thread {

        /**
         * stoped is checked once at the start of run; cancel also stops the grabber between
         * frames.
         */
        public volatile boolean stoped;
        public String path;
        public long startMs, endMs;
        public int count;
        public FrameGrabber grabber;

        public FrameExtractThread(int width, int height, String path, long startMs, long endMs, int count) {
            this.path = path;
            this.startMs = startMs;
            this.endMs = endMs;
            this.count = count;
            grabber = new FrameGrabber(width, height);
        }

        public void cancel() {
            stoped = true;
            if (grabber != null) {
                grabber.cancel();
            }
        }

        @Override
        public void run() {
            // Returns early if cancelled before starting. mp4 sources are read frame by frame with
            // MediaMetadataRetriever; other formats go through the converter with the full
            // duration.
            super.run();
            if (stoped) {
                return;
            }
            if (grabber != null) {
                if (srcExt.equalsIgnoreCase("mp4")) {
                    grabber.grabRange(path, startMs, endMs, count);
                } else {
                    grabber.grabWithConverter(path, durationMs, count);
                }
            }
        }
    }
}
