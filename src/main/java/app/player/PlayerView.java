package app.player;

/**
 * Receives playback events from a presenter: start, buffering, progress, errors and URL changes.
 */
public interface PlayerView {

    void onError(int errCode);
    void onFinished();
    void onResume();
    void onStarted();
    void onBuffering();
    void onUrlChanged(String url);

    void onProgress(int progress);
}
