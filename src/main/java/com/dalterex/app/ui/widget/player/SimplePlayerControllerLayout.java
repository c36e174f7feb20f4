/*
 * Builds a video player overlay that inflates its own controls, forwards tap and zoom gestures,
 * and keeps a seek bar, time labels and the play icon in step with a MediaPlayer handed in through
 * setPlayerLib. A single tap flips controlsVisible and shows or hides the pause button and
 * progress row. While the controls are shown, refreshProgress reposts itself through
 * progressHandler, and hiding the controls or the window clears that loop. The speed label opens a
 * grid of rates whose cells call setSpeedIndex, which changes the player speed and, through
 * playbackRate, the refresh interval. setPlayerLib and setSportPanel need to be called before the
 * user taps or the window hides, because those handlers use player and sportPanel without null
 * checks.
 */
package com.dalterex.app.ui.widget.player;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalterex.app.R;
import com.dalterex.app.core.fw.db.DatabaseInitializer;
import com.dalterex.app.ui.widget.sport.views.HorizontalPanelView;

import app.core.AppCore;
import app.share.WeakHandler;
import app.bytes.Logger;
import app.media.MediaPlayer;
import app.util.StringUtils;

/**
 * 定制播放的控制组件，包括播放控制，缩放和手势检测等
 */
public class SimplePlayerControllerLayout extends PlayerControllerGestureLayout implements View.OnClickListener {

    public View rootView;
    public Context context;
    public MediaPlayer player;
    public ImageView pauseButton;
    public TextView speedText, currentTimeText, totalTimeText;
    public ImageView sportPanelSwitch, screenSwitch;
    public ViewGroup progressLayout;
    public GridView speedGridView;
    public View gridParent;
    public SeekBar progressBar;
    /**
     * True while the user holds the seek bar thumb; refreshProgress skips its update then, so the
     * thumb and time text follow the finger.
     */
    public boolean dragging;
    /**
     * Last position the user released the seek bar at, in bar units of seconds times MULTI.
     */
    public int seekTarget = 0;

    public OsdShowListener osdShowListener;

    public SimplePlayerControllerLayout(Context context) {
        super(context);
    }

    /***
     * ----------------------------速度相关------------------------------------
     */
    public SpeedAdapter speedAdapter;
    /**
     * Seek bar units per second: the bar runs from 0 to duration seconds times 100, so a 90 s
     * video gets a max of 9000.
     */
    public static final int MULTI = 100;
    public String[] speedLabels;
    public int lastSpeedIndex = -1;
    /**
     * Replaced by loadSpeedOptions during initDetectors. The grid position the user picks indexes
     * both this array and speedLabels, so the two need the same order and length.
     */
    public float[] speedOptions = new float[]{
            0.033f, 0.2f, 0.5f, 1, 3, 5, 10
    };
    /**
     * Index 3 is the 1x rate in every speedOptions array set here, so playback starts at normal
     * speed.
     */
    public int speedIndex = 3;
    public boolean remotePlay = false;
    /**
     * Message 1 triggers one refreshProgress, which reposts it while the controls are shown;
     * removeCallbacksAndMessages(null) stops the loop.
     */
    public WeakHandler<SimplePlayerControllerLayout> progressHandler = new WeakHandler<SimplePlayerControllerLayout>(this) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                refreshProgress();
            }
        }
    };
    public boolean playing = false;
    public boolean controlsVisible = false;//标记操作OSD是否可见

    /**
     * Picking the current index does nothing. Rates under 0.5 (0.033 and 0.2) switch the player
     * into low speed mode first. The label and playbackRate change only when setSpeed returns
     * true, while speedIndex is stored either way and the progress is redrawn, which also resets
     * the refresh interval.
     */
    private void setSpeedIndex(int speedIndex) {
        if (this.speedIndex == speedIndex) {
            return;
        }
        float speed = speedOptions[speedIndex];
        if (speed < 0.5f)
            player.setLowSpeedMode(true);
        else
            player.setLowSpeedMode(false);
        if (player.setSpeed(speed)) {
            playbackRate = speed;
            speedText.setText(speedLabels[speedIndex]);
            Logger.w("SimplePlayerControllerLayout", "cur player speed is:" + player.getSpeed());
        }
        this.speedIndex = speedIndex;
        refreshProgress();
    }

    /**
     * Current accepted rate; refreshProgress divides its 500 ms interval by it.
     */
    public float playbackRate = 1f;

    /***
     * ----------------------------手势相关----------------------------------------
     */
    public boolean speedEnabled = true;

    /**
     * 初始化一系列检测事件和UI控件
     */
    @Override
    public void initDetectors(Context context) {
        super.initDetectors(context);
        this.context = context;
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(context, this);
        }
        rootView = inflate(context, R.layout.widget_play_simple_controller_layout, this);
        pauseButton = rootView.findViewById(R.id.iv_pause_video);
        speedText = rootView.findViewById(R.id.tv_play_speed);
        sportPanelSwitch = rootView.findViewById(R.id.tv_sport_panel_switch);
        screenSwitch = findViewById(R.id.tv_play_screen_switch);
        // Player config decides whether the speed label may show (see setSpeedVisible) and whether
        // scaling is enabled.
        speedEnabled = AppCore.getInstance().configHelper.playerConfig.isSpeedEnabled();
        scaleEnabled = AppCore.getInstance().configHelper.playerConfig.isScaleEnabled();

        progressLayout = rootView.findViewById(R.id.ll_player_progress_layout);
        gridParent = rootView.findViewById(R.id.gridparent);
        speedGridView = rootView.findViewById(R.id.gridview);
        currentTimeText = rootView.findViewById(R.id.tv_current_video_time);
        totalTimeText = rootView.findViewById(R.id.tv_total_video_time);
        progressBar = rootView.findViewById(R.id.time_seek_bar);

        gridParent.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        speedText.setOnClickListener(this);
        sportPanelSwitch.setOnClickListener(this);
        // Labels have to be loaded before the adapter is attached, because getCount reads
        // speedLabels.
        loadSpeedOptions();
        speedAdapter = new SpeedAdapter();
        speedGridView.setAdapter(speedAdapter);
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A release while the controls are hidden is ignored, so no seek is sent.
                if (!controlsVisible) return;
                seekTarget = seekBar.getProgress();
                // Integer division maps the bar back to whole seconds and drops the fraction, so
                // 4537 seeks to 45 s; the player takes milliseconds.
                player.seekTo(seekTarget / MULTI * 1000L);
                dragging = false;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Keeps refreshProgress from moving the thumb while it is held.
                dragging = true;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags update the time label here, in whole seconds; programmatic
                // changes come from refreshProgress, which sets the label itself.
                if (fromUser) {
                    currentTimeText.setText(StringUtils.formatTime(progress / MULTI));
                }
            }
        });
        rootView.setVisibility(VISIBLE);
        //默认不显示
        setControlsVisible(false);
    }

    @Override
    public void onZoomChanged(int dx, int dy, float zoomFactor) {
        // Offsets from the gesture layout go to the player, which applies them in applyZoom; the
        // zoom factor is not passed on.
        player.setOffsetX(dx);
        player.setOffsetY(dy);
        player.applyZoom();
    }

    //单击切换OSD的显示状态
    @Override
    public boolean onSingleTap(MotionEvent e) {
        controlsVisible = !controlsVisible;
        setControlsVisible(controlsVisible);
        // Showing the controls starts the refresh loop at once; hiding them removes every pending
        // message so the loop stops.
        if (controlsVisible) {
            refreshProgress();
        } else {
            progressHandler.removeCallbacksAndMessages(null);
        }
        return true;
    }

    //缩放时获取绑定在播放器View上的父View
    @Override
    public View getScaleView() {
        // Scaling works on the parent of the player's video view; without a player or video view,
        // null is returned.
        if (player != null && player.videoView != null) {
            return (ViewGroup) player.videoView.getParent();
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gridparent:
            case R.id.gridview:
                // Tapping the grid's backdrop closes the speed grid and brings back the progress
                // row.
                gridParent.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_pause_video:
                // The icon follows the state before the toggle: pausing shows video_btn_pause and
                // resuming shows video_btn_play, the same pairing refreshProgress uses.
                if (player.isPlaying()) {
                    player.pause();
                    pauseButton.setImageDrawable(context.getDrawable(R.drawable.video_btn_pause));
                } else {
                    player.resume();
                    pauseButton.setImageDrawable(context.getDrawable(R.drawable.video_btn_play));
                }
                break;
            case R.id.tv_play_speed:
                gridParent.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
                // Redrawing on open moves the highlighted cell to the current speedIndex.
                speedAdapter.notifyDataSetChanged();
                break;
            case R.id.tv_sport_panel_switch:
                // The stored preference defaults to true, so the first tap with nothing saved
                // turns the sport panel off.
                setSportDataOsdEnabled(!DatabaseInitializer.getBoolean("sport_data_osd_switch_tagboolean", true));
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Orientation is read from the view's resources: portrait picks video_btn_recovery, any
        // other orientation video_btn_recovery02.
        boolean isLandcape = this.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT;
        screenSwitch.setImageResource(isLandcape ?
                R.drawable.video_btn_recovery : R.drawable.video_btn_recovery02);
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        Logger.w("SimplePlayerControllerLayout", "onWindowVisibilityChanged:" + visibility);
        super.onWindowVisibilityChanged(visibility);
        // Coming back into view restarts the refresh; going invisible or gone pauses playback and
        // drops pending refreshes.
        if (visibility == VISIBLE) {
            refreshProgress();
        } else if (visibility == INVISIBLE || visibility == GONE) {
            player.pause();
            progressHandler.removeCallbacksAndMessages(null);
        }
    }

    public HorizontalPanelView sportPanel;

    /**
     * Stores the panel for setSportDataOsdEnabled. When enabled, the switch is shown and the saved
     * preference (default true) decides the panel's visibility; otherwise switch and panel are
     * hidden and the preference is left unchanged.
     */
    public void setSportPanel(boolean enabled, HorizontalPanelView panelPlayView) {
        sportPanel = panelPlayView;
        if (enabled) {//支持运动参数则显示
            sportPanelSwitch.setVisibility(View.VISIBLE);
            boolean showSportPanel = DatabaseInitializer.getBoolean("sport_data_osd_switch_tagboolean", true);
            setSportDataOsdEnabled(showSportPanel);
        } else {//不支持则隐藏
            sportPanelSwitch.setVisibility(View.GONE);
            panelPlayView.setVisibility(View.GONE);
        }
    }

    /**
     * Reloads labels and rates for the new mode and redraws the grid; speedIndex is kept, so the
     * same position stays highlighted even though the rate list changes.
     */
    public void setRemotePlay(boolean remotePlay) {
        this.remotePlay = remotePlay;
        loadSpeedOptions();
        speedAdapter.notifyDataSetChanged();
    }

    public void hideProgressViews() {
        // INVISIBLE keeps the bar's space in the layout while the texts and speed label collapse.
        progressBar.setVisibility(View.INVISIBLE);
        currentTimeText.setVisibility(View.GONE);
        totalTimeText.setVisibility(View.GONE);
        speedText.setVisibility(View.GONE);
    }

    public void refreshProgress() {
        // While dragging or with no player, only another attempt is queued 500 ms later, whether
        // or not the controls are shown.
        if (!dragging && player != null) {
            playing = player.isPlaying();
            // Duration and position are truncated to whole seconds before being scaled by MULTI.
            int total = (int) (player.getDuration() / 1000);
            pauseButton.setImageDrawable(context.getDrawable(playing ?
                    R.drawable.video_btn_play : R.drawable.video_btn_pause));
            //更新时间进度
            if (total * MULTI != progressBar.getMax()) {
                // The max is reset only when the duration changes, so a 90 s clip sets 9000 once.
                progressBar.setMax(total * MULTI);
            }

            long currTimeSec = player.getCurrentPosition() / 1000;
            // A position at or past the duration, or an end state, pins the display to the total
            // so the bar ends full.
            if (currTimeSec >= total || player.getState() == MediaPlayer.PlayerState.PLAYER_PLAYBACK_END
            || player.getState() == MediaPlayer.PlayerState.PLAYER_END) {
                currTimeSec = total;
            }
            progressBar.setProgress((int) (currTimeSec * MULTI));
            currentTimeText.setText(StringUtils.formatTime(currTimeSec));
            totalTimeText.setText("/" + (total == 0 ? "--:--" : StringUtils.formatTime(total)));

            if (controlsVisible) {
                // Clearing message 1 first keeps one pending refresh even when taps, speed changes
                // and the handler all call in. The interval is 500 ms divided by the rate, capped
                // at 500: 3x gives 166 ms, 10x gives 50 ms, and 0.2x would be 2500 so it stays
                // 500.
                progressHandler.removeMessages(1);
                long delayTime = (long) (500f / playbackRate);
                delayTime = delayTime > 500 ? 500 : delayTime;//最长500ms更新一次
                progressHandler.sendEmptyMessageDelayed(1, delayTime);
            }
        } else {
            progressHandler.sendEmptyMessageDelayed(1, 500);
        }
    }

    //播放器OSD 显示状态回调事件，以便外部能感知
    public final void setControlsVisible(boolean visable) {
        // The listener hears the change before the views switch; controlsVisible itself is not
        // changed here, so callers set it.
        if (osdShowListener != null) {
            osdShowListener.onControlsVisibilityChanged(visable);
        }
        pauseButton.setVisibility(visable ? VISIBLE : GONE);
        progressLayout.setVisibility(visable ? VISIBLE : GONE);
    }

    public SimplePlayerControllerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDetectors(context);
    }

    public SimplePlayerControllerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDetectors(context);
    }

    @Override
    public boolean isScaleAllowed() {
        // Scaling is allowed only while the controls are shown.
        return controlsVisible;
    }

    public void setScreenSwitchVisible(boolean visable) {
        screenSwitch.setVisibility(visable ? VISIBLE : GONE);
    }

    /**
     * --------------------------------倍速控制相关-----------------------------------------
     */
    public final void loadSpeedOptions() {
        // Remote play offers six rates up to 5x and local play seven up to 20x; the chosen string
        // array has to list its labels in the same order.
        speedLabels = context.getResources().getStringArray(remotePlay ? R.array.remote_video_speed_play
                : R.array.local_video_speed_play);
        if (remotePlay) {
            speedOptions = new float[]{
                    0.033f, 0.2f, 0.5f, 1, 3, 5
            };
        } else {
            speedOptions = new float[]{
                    0.033f, 0.2f, 0.5f, 1, 3, 10, 20
            };
        }
    }

    public final void setSportDataOsdEnabled(boolean enabled) {
        // Persists the choice so setSportPanel restores it later, and needs sportPanel already set
        // by setSportPanel. The switch shows video_btn_sr_off while the panel is visible.
        DatabaseInitializer.putBoolean("sport_data_osd_switch_tagboolean", enabled);
        sportPanel.setVisibility(enabled ? View.VISIBLE : View.GONE);
        sportPanelSwitch.setImageResource(enabled ? R.drawable.video_btn_sr_off : R.drawable.video_btn_sr_on);
    }

    /**
     * Feeds the speed grid from speedLabels; each cell carries its position as a tag, and clicks
     * come back to this adapter.
     */
    public class SpeedAdapter extends BaseAdapter implements View.OnClickListener {

        @Override
        public int getCount() {
            return speedLabels.length;
        }

        @Override
        public Object getItem(int position) {
            return speedLabels[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new cell is inflated on every call and convertView is not reused; the cell at the
            // current speedIndex gets the blue background.
            convertView = View.inflate(getContext(), R.layout.video_speed_item, null);
            TextView speedText = convertView.findViewById(R.id.tv_speed);
            speedText.setText(getItem(position).toString());
            if (speedIndex == position) {
                speedText.setBackgroundResource(R.drawable.round_blue_small_nor);
            } else {
                speedText.setBackgroundResource(R.drawable.round_black_small_nor);
            }
            speedText.setTag(position);
            speedText.setOnClickListener(this);

            return convertView;
        }

        @Override
        public void onClick(View v) {
            // Closes the grid, restores the progress row, then applies the rate at the tapped
            // position.
            gridParent.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
            setSpeedIndex((Integer) v.getTag());
        }
    }

    public void setSpeedVisible(boolean visible) {
        // The label shows only when the caller asks for it and the speed option in player config
        // is on.
        speedText.setVisibility(visible && speedEnabled ? VISIBLE : GONE);
    }

    /**
     * Told of every show or hide that passes through setControlsVisible.
     */
    public interface OsdShowListener {
        public void onControlsVisibilityChanged(boolean visible);
    }

    public void setOsdOnShowListener(OsdShowListener listener) {
        this.osdShowListener = listener;
    }

    public void setPlayerLib(MediaPlayer player) {
        // Only stores the player; the bar and labels catch up on the next refreshProgress.
        this.player = player;
    }


}
