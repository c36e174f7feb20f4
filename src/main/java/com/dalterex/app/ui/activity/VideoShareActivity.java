/*
 * Plays a recorded video in a loop and lists apps to share it with, ending with a "more" entry
 * that opens the system chooser. onCreate reads the path and duration from the intent, builds
 * views, fills shareTargets and attaches listeners. The adapter and the click handler both index
 * into shareTargets, so list positions map straight to share targets. Playback follows the
 * lifecycle: resume restarts from zero after a short delay, pause pauses, stop stops, and destroy
 * releases the player and clears the reference.
 */
package com.dalterex.app.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalterex.app.R;
import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;
import com.dalterex.app.ui.widget.player.AbsPlayView;
import com.dalterex.app.ui.widget.player.SimplePlayerControllerLayout;

import app.bytes.Logger;
import app.util.StringUtils;
import app.share.ShareUtils;

import java.util.ArrayList;
import java.util.List;

import listener.ItemClickListener;

import app.media.MediaPlayer;

/**
 * 视频分享
 */
public class VideoShareActivity extends AbsActionbarActivity implements View.OnClickListener {

	/**
	 * Callers put the video file path and a positive duration under these keys; either missing
	 * closes the screen.
	 */
	public static final String KEY_SHARE_VIDEO_PATH = "key_share_video_path";
	public static final String KEY_VIDEO_DURATION = "key_video_duration";

	public ImageView backButton;

	public AbsPlayView player;
	public SimplePlayerControllerLayout playerController;

	public RecyclerView shareTypeList;
	public ShareTypeAdapter shareTypeAdapter;
	public ItemClickListener shareItemClickListener;

	public TextView exitButton;

	/**
	 * Entries from ShareUtils, then one synthetic "more" entry appended last by loadShareTargets.
	 */
	public List<ShareUtils.AppInfo2> shareTargets = new ArrayList<>();

	public String videoPath;
	public long videoDuration;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_share_layout);
		// initViews must run before loadShareTargets, which calls notifyDataSetChanged on the
		// adapter created there.
		readIntentParams();
		initViews();
		loadShareTargets();
		setupListeners();
	}

	private void onShareItemClicked(View v, int pos) {
		ShareUtils.AppInfo2 info = shareTargets.get(pos);
		// The "more" entry is recognised by carrying the drawable id as its typeFlag and goes to
		// the chooser instead of one app.
		if (info.typeFlag == R.drawable.share_icon_more) {
			ShareUtils.getInstance().shareFileWithChooser(this, videoPath, ShareUtils.SHARE_TYPE_VIDEO);
		} else {
			ShareUtils.getInstance().shareSingleFile(info, ShareUtils.SHARE_TYPE_VIDEO, videoPath, getString(R.string.app_slogan));
		}
	}

	public final void loadShareTargets() {
		// addAll appends, so calling this again would duplicate the entries and add a second
		// "more" item.
		shareTargets.addAll(ShareUtils.getInstance().loadVideoShareTargets());
		Logger.w("VideoShareActivity", "dataList:" + shareTargets.size());

		// 更多
		ShareUtils.AppInfo2 moreInfo = new ShareUtils.AppInfo2();
		moreInfo.showName = getString(R.string.share_text_more);
		moreInfo.typeFlag = R.drawable.share_icon_more;
		moreInfo.icon = getDrawable(R.drawable.share_icon_more);
		shareTargets.add(moreInfo);

		shareTypeAdapter.notifyDataSetChanged();
	}

	public final void readIntentParams() {
		videoPath = getIntent().getStringExtra(KEY_SHARE_VIDEO_PATH);
		videoDuration = getIntent().getLongExtra(KEY_VIDEO_DURATION, 0);

		// finish current page
		if (StringUtils.isEmpty(videoPath) || videoDuration <= 0) {
			// finish does not return from onCreate, so views, share targets and listeners are
			// still set up afterwards.
			Logger.w("VideoShareActivity", "video source path is empty or video duration <= 0");
			finish();
		}
	}

	public final void setupListeners() {
		exitButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		// Holders look this listener up at click time, so it only needs to be set before the first
		// tap.
		shareItemClickListener = (v, pos) -> onShareItemClicked(v, pos);
	}

	public final void initViews() {
		setStatusBarStyle(Color.WHITE, true);

		backButton = findViewById(R.id.btn_back);
		player = findViewById(R.id.play_surface_view);
		player.setCacheWaitLayout(false);
		player.setHwDecodeMode(true);
		player.setSupportPause(true);
		player.setPlayLoop(true);

		playerController = findViewById(R.id.play_controller_layout);
		playerController.setPlayerLib(player.mediaPlayer);
		playerController.setSpeedVisible(true);
		playerController.setScreenSwitchVisible(false);

		shareTypeList = findViewById(R.id.share_type_recyclerview);
		shareTypeList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
		shareTypeAdapter = new ShareTypeAdapter();
		shareTypeList.setAdapter(shareTypeAdapter);

		exitButton = findViewById(R.id.share_exit_btn);
	}

	@Override
	public void onBackPressed() {
		// Routes Back through onClick so both the button and the system key close the page the
		// same way.
		exitButton.performClick();
	}

	@Override
	public void onPause() {
		super.onPause();
		MediaPlayer mediaPlayer = player.getMediaPlayer();
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			pausePlayback();
		}
	}

	public final void pausePlayback() {
		MediaPlayer mediaPlayer = player.getMediaPlayer();
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The 200 ms delay lets the view settle; each resume restarts from position 0, not from
		// where playback paused.
		postDelayed2(() -> playFromBeginning(), 200);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stopping, not pausing, is safe here because onResume always restarts playback from the
		// beginning.
		stopPlayback();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (player != null) {
			// release the player
			player.release();
			// Nulled so the home-key receiver's null check skips a released player.
			player = null;
		}
	}

	public final void stopPlayback() {
		MediaPlayer mediaPlayer = player.getMediaPlayer();
		if (mediaPlayer != null) {
			mediaPlayer.stop();
		}
	}

	private void playFromBeginning() {
		playAt(0);
	}

	public final void playAt(long at) {
		player.play(videoPath, at, null);
	}

 @Override
	public void onClick(View v) {
		int vId = v.getId();

		// close the page
		if (vId == R.id.btn_back || vId == R.id.share_exit_btn) {
			finish();
		}
	}

	public final BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {

		public final String SYSTEM_DIALOG_REASON_KEY = "reason";

		public final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Home presses arrive as a close-system-dialogs broadcast whose reason extra equals
			// "homekey"; other reasons are ignored.
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
				if (reason != null && reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
					if (player != null) {
						player.onHomeKeyPressed();
					}
				}
			}
		}
	};

	public final class ShareTypeAdapter extends RecyclerView.Adapter<ShareViewHolder> {

		@Override
		public ShareViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sharetype_list_item, parent, false);
			return new ShareViewHolder(view);
		}

		@Override
		public void onBindViewHolder(ShareViewHolder holder, int position) {
			// Positions come straight from shareTargets, so the last row is always the "more"
			// entry.
			ShareUtils.AppInfo2 info = shareTargets.get(position);
			holder.icon.setImageDrawable(info.icon);
			holder.label.setText(info.showName);
		}

		@Override
		public int getItemCount() {
			return shareTargets.size();
		}

	}

	public final class ShareViewHolder extends RecyclerView.ViewHolder
			implements View.OnClickListener {

		public ImageView icon;
		public TextView label;

		public ShareViewHolder(View itemView) {
			super(itemView);
			icon = itemView.findViewById(R.id.share_type_icon);
			icon.setBackgroundResource(R.drawable.share_icon_bg1);
			label = itemView.findViewById(R.id.share_type_text);
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// Null until setupListeners runs; the current adapter position picks the target in
			// onShareItemClicked.
			if (shareItemClickListener != null) {
				shareItemClickListener.onItemClick(v, getAdapterPosition());
			}
		}
	}

}
