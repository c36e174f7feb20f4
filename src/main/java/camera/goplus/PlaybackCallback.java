/*
 * Holds a single handleCommand with PlaybackHandler's parameters and an empty body.
 */
package camera.goplus;

public class PlaybackCallback {
    public void handleCommand(int appCmd, int saCmd, int totalCmd,
                              int cmdId, int regionHeight, byte[] buf) {

    }
}
