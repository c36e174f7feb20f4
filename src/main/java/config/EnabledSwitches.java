/*
 * Capability profile that enables preview and playback and reports timelapse and G-sensor support,
 * layered over inherited defaults.
 */
package config;

import app.camera.capability.DefaultCapabilities;

public class EnabledSwitches extends DefaultCapabilities {
    public EnabledSwitches() {
        previewSupported = true;
        playbackEnabled = true;
    }

    @Override
    public boolean isTimelapseSupported() {
        return true;
    }

    @Override
    public boolean isGSensorSupported() {
        return true;
    }
}
