package app.media;

/**
 * A live-stream player's side towards the camera: the port its audio/video data comes on and the
 * playing progress it is told.
 */
public interface PlayerListener {
    void setDataPort(int port);

    void onProgress(int position);
}
