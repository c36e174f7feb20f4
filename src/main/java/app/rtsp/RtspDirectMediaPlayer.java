/*
 * Plays a live stream by passing a URL to a VideoDecoder on a background thread and drawing the
 * decoded frames onto a SurfaceView from a separate render thread. openLive starts decoding, then
 * blocks and polls every 300 ms until onFirstFrame arrives, an error state is set, or 8 seconds
 * pass. onFirstFrame and play start the RefreshFrameThread. That thread pulls cached bitmaps from
 * the decoder and scales them into surfaceRect. When frameDropping is on, it also paces itself by
 * how many frames the decoder has cached. stop, pause and destroy end that thread, and the surface
 * callback flags surfaceValid and refreshFlag steer what the render loop does.
 */
package app.rtsp;

import static com.dalterex.libs.player.PlayerConfig.IS_SHOW_DECODER_LOG;
import static com.dalterex.libs.player.PlayerConfig.isShowDropFrameNum;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dalterex.libs.player.EventHandler;
import com.dalterex.libs.utils.decoder.CacheBitmap;
import com.dalterex.libs.utils.decoder.DecoderListener;
import com.dalterex.libs.utils.decoder.ParamOptions;
import com.dalterex.libs.utils.decoder.VideoDecoder;

import java.util.TimerTask;

import app.bytes.LogCountTimer;
import app.bytes.Logger;
import app.bytes.NamedThread;
import app.bytes.ThreadUtils;
import app.player.BasePlayer;
import app.media.MediaPlayer.PlayerState;
import app.media.PlayerListener;

public class RtspDirectMediaPlayer extends BasePlayer implements DecoderListener, PlayerListener {

	private static final String TAG = "RtspDirectMediaPlayer";

	public VideoDecoder decoder;
	public Rect surfaceRect = new Rect();
	public boolean frameDropping = false;
	public boolean firstFrameShown = false;
	public RefreshFrameThread refreshThread;
	public boolean destroyed = false;
	public int refreshNum = 0;
	public int frameIntervalMs = 1000/30;
	public int maxCacheFrames = 10;
	public int minCacheFrames = 2;
	public int frameDelayOffset = 5;
	public int frameDelayStep = -3;
	public boolean waitingPreview = false;
	public long lastFrameTime = 0;
	public LogCountTimer logTimer;

	public RtspDirectMediaPlayer(SurfaceView view, Context ctx) {
		super(view, ctx);

		// The callback only sets flags: the render thread checks surfaceValid before locking a
		// canvas and uses refreshFlag to decide whether to recompute the draw rectangle.
		surfaceCallback = new SurfaceHolder.Callback() {

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width,
					int height) {

				Logger.log(TAG, "--surfaceChanged--:width-"+width+",height-"+height+",format:"+format
						+",mSurfaceView.getWidth():"+surfaceView.getWidth()+",mSurfaceView.getHeight():"+surfaceView.getHeight());
				refreshFlag = true;
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				Logger.log(TAG, "--surfaceCreated-- " + holder.getSurface().isValid());
				surfaceValid = true;
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				Logger.log(TAG, "--surfaceDestroyed--");
				surfaceValid = false;

			}
		};

		// stop removes this callback, and initDecoder adds it again when a decoder is built.
		surfaceView.getHolder().addCallback(surfaceCallback);

	}

	/**
	 * 渲染线程：从解码器取出缓存帧并绘制到 SurfaceView
	 */
	public class RefreshFrameThread extends Thread {
		/**
		 * running is volatile so the loop sees stopRunning calls made from other threads; lock
		 * also wakes the short idle waits early.
		 */
		public volatile boolean running = false;
		public Object lock = new Object();

		public RefreshFrameThread(String name) {
			super(name);
			running = true;
		}

		/**
		 * running is cleared before the notify, so a thread woken from lock.wait sees the stop at
		 * its next loop check. The thread is not joined, so one more frame may still be drawn
		 * after this returns.
		 */
		public void stopRunning() {
			running = false;
			synchronized (lock) {
				lock.notify();
			}
		}

		@Override
		public void run() {
			Canvas canvas = null;

			Logger.log(TAG, "RefreshFrameThread started...");
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			PaintFlagsDrawFilter filter = new PaintFlagsDrawFilter(0,
					Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

			long dropTime = 0;
			// Each pass takes at most one decoded frame; when none is ready, it waits up to 5 ms
			// on lock, or until stopRunning notifies, and then retries.
			while (running) {
				long curTime = System.currentTimeMillis();
				CacheBitmap cmap = decoder.getShowBitmap();
				if (IS_SHOW_DECODER_LOG)
					Log.v(TAG, "getShowCacheBitmap cost = "+(System.currentTimeMillis()-curTime)+", cmap == null : "+(cmap == null));
				if (cmap == null) {
					try {
						synchronized (lock) {
							lock.wait(5);
						}
					} catch (InterruptedException e) {
					}
					continue;
				}
				boolean isHw = false;
				try {
					if (surfaceValid) {
						// holdFrame defers drawing and logCount counts the skipped passes. After 6
						// such passes the frame is drawn anyway and the hold is cleared.
						if (!holdFrame || logCount >= 6) {
							logCount = 0;
							holdFrame = false;
							// 如果之前锁定了画布 没有绘制提交则取消
							if (canvas != null)
								surfaceView.getHolder().unlockCanvasAndPost(canvas);
							if (surfaceView.getHolder().getSurface().isValid()) {
								// From API 26 only a hardware canvas is requested, and the
								// filtering paint is used with it; if that request returns null,
								// canvas stays null and nothing is drawn this pass.
								if(Build.VERSION.SDK_INT >= 26){
									canvas = surfaceView.getHolder().lockHardwareCanvas();
									if (canvas!= null) {
										isHw = true;
										canvas.setDrawFilter(filter);
										if(IS_SHOW_DECODER_LOG)
										Log.v(TAG, "isHw render true");
									}
								} else 
									canvas = surfaceView.getHolder().lockCanvas();
								if (canvas != null) {
									if (cmap != null && cmap.bitmap != null && !cmap.bitmap.isRecycled()) {
										long drawStart = System.currentTimeMillis();
										// 如果播放控件大小改变,则需要重新计算画面中心rect
										if (surfaceView.getHeight() != surfaceRect.height() || refreshFlag) {
											// drawWithRect fills surfaceRect from the bitmap and
											// view sizes; it runs only when the view height no
											// longer matches the cached rectangle or refreshFlag
											// is set.
											drawWithRect(surfaceRect, cmap.bitmap.getWidth(),
													cmap.bitmap.getHeight(), surfaceView.getWidth(),
													surfaceView.getHeight());
										}
										// Flips horizontally about the view centre; for example, a
										// 1080-wide view is mirrored around x = 540.
										if (mirror) {
											canvas.scale(-1, 1, surfaceView.getWidth()/2,
													surfaceView.getHeight()/2);
										}
										canvas.drawBitmap(cmap.bitmap, null,
												surfaceRect, isHw ? paint : null);
										if(IS_SHOW_DECODER_LOG)
										Log.v(TAG, "cmap.dts  drawBitmap=" + (System.currentTimeMillis()-drawStart));
										// Marks the frame as consumed and lowers the decoder's
										// count of cached frames, which the pacing below reads.
										cmap.drawn = true;
										if(decoder != null)
											decoder.validCacheBitmapNum--;
										if(IS_SHOW_DECODER_LOG){
											refreshNum++;
											Log.v(TAG, "cmap.dts=" + cmap.dts + ", wTime = "+dropTime+", drawBitmap cost = "+(System.currentTimeMillis()-curTime));
										}
									}
									if (surfaceValid && !holdFrame) {// If holdFrame, try to lock again next time.
										surfaceView.getHolder().unlockCanvasAndPost(canvas);
										canvas = null;
									}
								}
							}else{
								if(IS_SHOW_DECODER_LOG)
									Log.v(TAG, "mSurfaceView.getHolder().getSurface().isValid()");
							}
						} else {
							logCount++;
						}
					}
					// The base interval is frameIntervalMs, 33 ms at 30 fps. Fewer than
					// minCacheFrames cached frames lengthens it by a quarter. More than two thirds
					// of maxCacheFrames cached shortens it by a half, and more than one half
					// shortens it by a third.
					if (frameDropping) {
						synchronized (lock) {
							// 根据解码缓存帧数调整刷新间隔
							int step = 0;
							int decoderCacheCount = decoder.validCacheBitmapNum;
							if (decoderCacheCount < minCacheFrames && decoderCacheCount >= 0) {
								step =  frameIntervalMs / 4;
							} else {
								// With maxCacheFrames 10, integer division gives thresholds of 6
								// and 5. For example, 8 cached frames gives step -16.
								if( decoderCacheCount > 2 * maxCacheFrames / 3 ) {
									step = -frameIntervalMs / 2;
								} else if (decoderCacheCount > maxCacheFrames / 2) {
									step =  -frameIntervalMs / 3;
								}
							}
							// Time already spent in this pass is subtracted, so the whole pass
							// matches the target and not just the sleep; the result is capped at
							// two intervals. For example, 33 - 16 - 5 ms of drawing gives a 12 ms
							// wait.
							dropTime = Math.min(frameIntervalMs + step - (System.currentTimeMillis() - curTime),
									frameIntervalMs * 2);
							if(dropTime > 0){
								long now = System.currentTimeMillis();
								// Sleeps in halves of dropTime, such as 6 ms rounds for 12 ms,
								// until the full dropTime has passed, so a sleep that ends early
								// is made up.
								while(true){
								ThreadUtils.sleep(dropTime/2);
								if(System.currentTimeMillis() - now < dropTime)
									continue;
								else
									break;
								}
							}
						}
					}
				} catch (Exception e) {
					Logger.error(TAG, e);
				}finally{
					// When isShowDropFrameNum is set, the counting timer is created on the first
					// pass. It logs every second and resets refreshNum, and it is cancelled after
					// the loop exits.
					if (isShowDropFrameNum && logTimer == null) {
						logTimer = new LogCountTimer("log_refresh_num");
						logTimer.schedule(new TimerTask() {
							@Override
							public void run() {
								if(IS_SHOW_DECODER_LOG)
								Log.e(TAG, "refreshNum num = "+refreshNum+", validCacheBitmapNum = "+decoder.validCacheBitmapNum);
								refreshNum = 0;
							}
						}, 1000, 1000);
					}
				}
				if(IS_SHOW_DECODER_LOG)
				Log.v(TAG, "runOneRoune cost = "+(System.currentTimeMillis()-curTime));
			}
			Logger.log(TAG, "RefreshFrameThread exit...");
			if (isShowDropFrameNum && logTimer != null) {
				Logger.log(TAG, "destory countRefreshFrameTimer.cancel() ");
				logTimer.cancel();
				logTimer = null;
			}
		}
	}
	/**
	 * 解码rtsp流
	 */
	private void decodeStream(final String path) {
		// Runs on the thread started by openLive, and any previous render thread is stopped before
		// the new path is set. On an exception, the error state ends openLive's wait early, and
		// stop runs on a separate StopTask thread.
		try {
			stopRefreshThread();
			decoder.setPath(path);
			decoder.setDisplaySize(displayWidth, displayHeight);
			decoder.decode();
			Logger.log(TAG, "decoder.decode() end");
		} catch (Exception e) {
			Logger.error(TAG, e);
			waitingPreview = false;
			playerState = PlayerState.PLAYER_ERR;
			new StopTask(this, "stop").start();
		}
		Logger.log(TAG, "rtsp-decode inner end");
	}

	@Override
	public void stop() {
		Logger.log(TAG, "stop");
		// 若正在等待预览首帧，最多等待3秒再停止
		int waitSurfaceTime = 0;
		// Polls every 300 ms, so this is at most 10 polls; openLive clears waitingPreview when its
		// own wait ends.
		while(waitingPreview && waitSurfaceTime < 3000){
			ThreadUtils.sleep(300);
			waitSurfaceTime+=300;
		}
		waitingPreview = false;

		// The render thread is only signalled, not joined, before the decoder is ended.
		if (refreshThread != null) {
			refreshThread.stopRunning();
			refreshThread = null;
		}
		if (decoder != null) {
			decoder.decodeEnd(0);
		}
		if (surfaceView != null) {
			surfaceView.getHolder().removeCallback(surfaceCallback);
		}
		playerState = PlayerState.PLAYER_STOP;

		firstFrameShown = false;
		handler.removeMessages(1);
		Logger.log(TAG, "stop done");
	}

	/**
	 * Registers the surface callback and then records whether the surface already exists, since a
	 * surface created before registration raises no surfaceCreated. It then builds and initialises
	 * the decoder from the inherited parameters and sets the listener last.
	 */
	public void initDecoder() {
		Logger.log(TAG, "init");
		surfaceView.getHolder().addCallback(surfaceCallback);
		checkSurfaceValid();

		decoder = new VideoDecoder();
		decoder.setInitParam(initParam);
		decoder.setConfigParam(configParam);
		decoder.setDisplaySize(displayWidth, displayHeight);
		decoder.init();

		decoder.setDecoderListener(this);
	}

	/**
	 * Returns true and sets surfaceValid only when the holder is not mid-creation and its surface
	 * is valid; otherwise surfaceValid is left as it was.
	 */
	public final boolean checkSurfaceValid() {
		if (surfaceView != null && surfaceView.getHolder() != null) {
			if (!surfaceView.getHolder().isCreating()
					&& surfaceView.getHolder().getSurface().isValid()) {
				Logger.log(TAG, "mSurfaceView.isValid=true");
				return surfaceValid = true;
			}
		}
		return false;
	}

	public void stopRefreshThread() {
		if (refreshThread != null) {
			refreshThread.stopRunning();
			refreshThread = null;
		}
	}

	@Override
	public void onFirstFrame(CacheBitmap bitmap) {
		if (!firstFrameShown) {// 第一帧到

			// The flag makes this run once per session until stop clears it. It also ends
			// openLive's wait loop.
			firstFrameShown = true;
			playerState = PlayerState.PLAYER_PLAYING;
			Logger.log(TAG, "the tcp first frame is come.");
			EventHandler.getInstance().callback(274, null);

			if(refreshThread == null){
				refreshThread = new RefreshFrameThread("frame_refresh");
				refreshThread.setPriority(Thread.MAX_PRIORITY-2);
				refreshThread.start();
			}
		}
	}

	@Override
	public void onVideoSize(ParamOptions size) {
		videoHeight = size.height;
		videoWidth = size.width;
		// Rounds each dimension up to a multiple of 8: 1080 stays 1080, and 1082 becomes 1088.
		alignedWidth = videoWidth + (videoWidth % 8 == 0 ? 0 : (8 - videoWidth % 8));
		alignedHeight = videoHeight + (videoHeight % 8 == 0 ? 0 : (8 - videoHeight % 8));
		updateLayout();
	}

	@Override
	public void onError(int err) {
		// A zero code is ignored. Otherwise stop runs on a new thread, because stop can sleep up
		// to 3 s while waitingPreview is set, and the error event is sent afterwards.
		if(err != 0){
			playerState = PlayerState.PLAYER_ERR;
			new NamedThread("stop") {
				@Override
				public void vrun() {
					RtspDirectMediaPlayer.this.stop();
					Bundle b = new Bundle();
					b.putInt("err_type", 1);
					EventHandler.getInstance().callback(266, b);
				}
			}.start();
		}
	}

	@Override
	public synchronized void destroy() {
		Logger.log(TAG, "destroy");
		// stop runs before the base class teardown, and destroyed is set last.
		stop();
		super.destroy();
		destroyed = true;
	}
	@Override
	public void setCacheRange(int max, int min) {
		maxCacheFrames = max;
		minCacheFrames = min;
		Logger.log(TAG, "setCachaBtimapFrame max:" + maxCacheFrames + " min:" + minCacheFrames);
	}

	@Override
	public void pause() {
		Logger.log(TAG, "pause");

		// Pausing only ends the render thread; the decoder is left as it is.
		if (refreshThread != null) {
			refreshThread.stopRunning();
			refreshThread = null;
		}
		playerState = PlayerState.PLAYER_PAUSE;
	}

	@Override
	public void play() {
		Logger.log(TAG, "play");
		// Starts a render thread only when a decoder exists and no render thread is running.
		if(decoder != null && refreshThread == null)
			{
				refreshThread = new RefreshFrameThread("frame_refresh");
				refreshThread.setPriority(Thread.MAX_PRIORITY-2);
				refreshThread.start();	
			}
		playerState = PlayerState.PLAYER_PLAYING;
	}

	@Override
	public synchronized int openLive(final String url, int timeout) {
		// Returns 0 at once if a stream is already preparing or playing.
		if(playerState == PlayerState.PLAYER_PREPARING || playerState == PlayerState.PLAYER_PLAYING)
			return 0;
		// Set before decoding starts, so a concurrent stop waits for this open to settle.
		waitingPreview = true;
		if(decoder == null || !decoder.initialized)
			initDecoder();
		Logger.log(TAG, "LIVE set media:" + url);
		playerState = PlayerState.PLAYER_PREPARING;
		refreshFlag = true;
		destroyed = false;
		Thread t = new Thread(() -> decodeStream(url));
		t.setPriority(Thread.MAX_PRIORITY);
		t.start();

		int sleepTime = 0;
		// Polls every 300 ms for up to 8 s and leaves early once the first frame appears or
		// decodeStream or onError sets the error state. A timeout or an error stops the player and
		// returns -1.
		while(sleepTime < 8000 && !firstFrameShown){
			if(playerState == PlayerState.PLAYER_ERR)
				break;
			ThreadUtils.sleep(300);
			sleepTime += 300;
			Logger.log(TAG, "wait preview first frame show: "+sleepTime);
		}
		waitingPreview = false;
		if(sleepTime >= 8000 || playerState == PlayerState.PLAYER_ERR){
			Logger.warn(TAG, "wait preview first frame show timeout 8s or  curStatus is:"+playerState);
			stop();
			return -1;
		}else
			return 0;

	}

	@Override
	public boolean isSeekable(String url) {
		return false;
	}

	@Override
	public void seekTo(long progress) {

	}

	@Override
	public void onProgress(int position) {
	}

	@Override
	public void setPlaybackRate(int dropRate) {
		playbackRate = dropRate;
	}

	@Override
	public long getDuration() {
		return 0;
	}

	@Override
	public long getCurrentPosition() {
		return 0;
	}

	@Override
	public boolean isPlaying() {
		return playerState == PlayerState.PLAYER_PLAYING;
	}

	@Override
	public void toggleMirror() {
		// The render thread reads this on each draw.
		mirror = !mirror;

	}
}
