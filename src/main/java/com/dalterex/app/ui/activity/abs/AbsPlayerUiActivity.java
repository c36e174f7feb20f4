package com.dalterex.app.ui.activity.abs;

import app.player.PlayerPresenter;
import app.player.PlayerView;
import playback.VideoPlayer;

/**
 * Base of the screens that show a player driven by a presenter of type P: the presenter's
 * callbacks arrive here as onPlayer* calls.
 */
public abstract class AbsPlayerUiActivity<P extends PlayerPresenter> extends AbsActionbarActivity
        implements PlayerView {

    /** The player error of type what (1: stream failed, 3, 4: cache failed). */
    public abstract void onPlayerError(int what);

    /** The player waits for data; cache is the percentage it has. */
    public abstract void onPlayerBuffering(int cache);

    /** The player shows frames. */
    public abstract void onPlayerOutput();

    /** Playback of mediaURI ended. */
    public abstract void onPlayerEnd(String mediaURI);

    public abstract VideoPlayer getPlayer();

    /** A retry of the stream makes sense only while the screen is shown. */
    public boolean isRetryAllowed() {
        return isActivityResumed() && !isFinishing() && !isDestroyed();
    }

    @Override
    public void onError(int errCode) {
        onPlayerError(errCode);
    }

    @Override
    public void onFinished() {
        VideoPlayer player = getPlayer();
        onPlayerEnd(player == null ? null : player.dataUrl);
    }

    @Override
    public void onStarted() {
        onPlayerOutput();
    }

    @Override
    public void onBuffering() {
        onPlayerBuffering(0);
    }

    @Override
    public void onProgress(int progress) {
        onPlayerBuffering(progress);
    }

    /** The stream's url changed and the player stopped: the old stream has ended. */
    @Override
    public void onUrlChanged(String url) {
        onPlayerEnd(url);
    }
}
