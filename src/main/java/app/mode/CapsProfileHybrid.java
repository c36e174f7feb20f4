/*
 * Turns preview and timelapse off and zoom and audio on; the remaining capability checks fall back
 * to DefaultCapabilities.
 */
package app.mode;

import app.camera.capability.DefaultCapabilities;

public class CapsProfileHybrid extends DefaultCapabilities {
    @Override
    public boolean isPreviewSupported() {
        return false;
    }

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
