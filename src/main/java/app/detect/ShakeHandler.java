package app.detect;

import com.dalterex.app.core.modules.camera.model.Device;

/**
 * A long-lived socket to a device over which it pushes its events (the mail socket of a family).
 */
public interface ShakeHandler {

    /**
     * Told once the socket has ended.
     */
    interface ShakeCallback {
        /**
         * 0 when stop() ended it, -1 when the peer closed or an error did.
         */
        void socketStopped(int code);
    }

    /**
     * Opens the socket to dev on its own thread; false when it could not be set up.
     */
    boolean start(Device dev, ShakeCallback callback);

    void stop();
}
