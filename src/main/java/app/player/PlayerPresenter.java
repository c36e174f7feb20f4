/*
 * Base presenter that turns player events into PlayerView callbacks. The constructor registers a
 * WeakHandler with the EventHandler singleton, and that handler passes each message's what and obj
 * to dispatchMessage. dispatchMessage may replay a ReplayablePlayer, stop the player or call the
 * view. Cache progress reaches the view through two Runnables posted with a delay on the same
 * handler. playerReady is the volatile flag that subclasses wait on and that the prepared message
 * sets.
 */
package app.player;

import android.os.Bundle;
import android.os.Message;

import com.dalterex.app.ui.activity.abs.BaseActivity;
import com.dalterex.libs.player.EventHandler;
import com.dalterex.libs.player.ReplayablePlayer;

import app.media.MediaPlayer;
import app.share.WeakHandler;
import app.util.StringUtils;

public abstract class PlayerPresenter {

    public BaseActivity activity;

    public MediaPlayer player;
    public PlayerView view;
    public String tag = this.getClass().getSimpleName();
    /**
     * -1 until the first cache-progress message arrives, so any first report from 0 up counts as a
     * change.
     */
    public int cacheProgress = -1;

    public PlayerPresenter(BaseActivity activity, MediaPlayer player, PlayerView view) {
        this.activity = activity;
        this.player = player;
        this.view = view;
        // handler is a field initializer, so it is already built when the constructor body
        // registers it.
        EventHandler.getInstance().addHandler(handler);
    }

    public void release() {
        EventHandler.getInstance().removeHandler(handler);
        handler.clearPendingMessages();
    }

    //dispatch tasks.
    public WeakHandler<PlayerPresenter> handler = new WeakHandler<PlayerPresenter>(this) {
        @Override
        public void handleMessage(Message msg) {
            PlayerPresenter.this.dispatchMessage(msg.what, msg.obj);
        }
    };

    public void dispatchMessage(int what, Object obj) {
        switch (what) {
            // play url changed (265: live)
            case 265:
            case 4098:
                String url = null;
                // A missing Bundle or url leaves url null. For 265, a replayable player then
                // replays; otherwise the player stops and the view gets the url, possibly null.
                if (obj instanceof Bundle) {
                    url = ((Bundle)obj).getString("url");
                }
                if (StringUtils.isEmpty(url) && what == 265
                        && player instanceof ReplayablePlayer) {
                    ((ReplayablePlayer)player).replay();
                } else {
                    player.stop();
                    view.onUrlChanged(url);
                }
                break;
            // play error
            case 266:
                // An ended replayable player replays instead of reporting an error. Otherwise the
                // Bundle's err_type is passed on, or 3 when it is absent or no Bundle came.
                if (player.getState() == MediaPlayer.PlayerState.PLAYER_END && player instanceof ReplayablePlayer) {
                    ((ReplayablePlayer)player).replay();
                    return;
                }
                if (obj != null) {
                    int errCode = ((Bundle) obj).getInt("err_type", 3);
                    view.onError(errCode);
                } else {
                    view.onError(3);
                }
                break;
            // player prepared
            case 274:
                // Cancels both pending progress tasks, so no late onProgress or second onStarted
                // follows the start.
                handler.removeCallbacks(bufferTask);
                handler.removeCallbacks(playTask);
                cacheProgress = 100;
                view.onStarted();
                playerReady = true;
                break;
            case 276:
                view.onFinished();
                break;
            // cache progress
            case 259:
                int progress = ((Bundle) obj).getInt("cache_value");
                // Repeats of the same value are ignored. At 100 or more, onStarted follows 1500 ms
                // later. Below 100, a pending playTask is dropped and onProgress runs 500 ms later
                // with the value cacheProgress holds then; for example, 40 then 60 within 500 ms
                // shows 60 twice.
                if (progress != cacheProgress) {
                    cacheProgress = progress;
                    if (progress >= 100) {
                      handler.removeCallbacks(bufferTask);
                      handler.removeCallbacks(playTask);
                      handler.postDelayed(playTask, 1500);
                    } else {
                      handler.removeCallbacks(playTask);
                      handler.postDelayed(bufferTask, 500);
                    }
                }
                break;
            case 260:
                view.onBuffering();
                break;
            case 261:
                view.onResume();
                break;
            // cache failed
            case 4097:
                // Like the play-error case, an ended replayable player replays; otherwise the view
                // gets error 4.
                if (player.getState() == MediaPlayer.PlayerState.PLAYER_END
                        && player instanceof ReplayablePlayer) {
                    ((ReplayablePlayer)player).replay();
                    return;
                }
                view.onError(4);
                break;
        }
    }

    //timer process logic;
    public Runnable playTask = new Runnable() {
        @Override
        public void run() {
            view.onStarted();
        }
    };

    public Runnable bufferTask = new Runnable() {
        @Override
        public void run() {
            view.onProgress(cacheProgress);
        }
    };



    /**
     * Declared volatile because executor tasks and the handler write it while another thread polls
     * it.
     */
    public volatile boolean playerReady = false;

}
