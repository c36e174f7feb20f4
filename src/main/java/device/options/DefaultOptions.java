/*
 * Capability set that enables preview and playback, reports timelapse as unsupported and reports
 * audio as supported.
 */
package device.options;

import app.camera.capability.DefaultCapabilities;

public class DefaultOptions extends DefaultCapabilities {

    public DefaultOptions() {
        previewSupported = true;
        playbackEnabled = true;
    }

    @Override
    public boolean isTimelapseSupported() {
        return false;
    }

    @Override
    public boolean isAudioSupported() {
        return true;
    }
}
