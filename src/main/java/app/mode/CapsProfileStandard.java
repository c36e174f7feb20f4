/*
 * Preview is off and zoom and audio are on; only these three checks are overridden, and the others
 * come from DefaultCapabilities.
 */
package app.mode;

import app.camera.capability.DefaultCapabilities;

/**
 * Standard device profile
 */
public class CapsProfileStandard extends DefaultCapabilities {

    @Override
    public boolean isPreviewSupported() {
        return false;
    }

    @Override
    public boolean isZoomSupported() {
        return true;
    }

    @Override
    public boolean isAudioSupported() {
        return true;
    }
}
