/*
 * Enables zoom and audio and disables timelapse, leaving the other capability checks to
 * DefaultCapabilities.
 */
package app.mode;

import app.camera.capability.DefaultCapabilities;

public class CapsProfileReduced extends DefaultCapabilities {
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
        return true;
    }
}
