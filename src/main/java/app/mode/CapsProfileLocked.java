/*
 * Overrides three checks, enabling zoom and disabling timelapse and audio, and inherits the rest
 * from DefaultCapabilities.
 */
package app.mode;

import app.camera.capability.DefaultCapabilities;

/**
 * Camera features are limited.
 */
public class CapsProfileLocked extends DefaultCapabilities {
    @Override
    public boolean isZoomSupported() {
        return true;
    }

    @Override
    public boolean isTimelapseSupported() {
        return false;
    }

    @Override
    public boolean isAudioSupported() {
        return false;
    }
}
