/*
 * Disables preview, timelapse and G-sensor; every check it does not override comes from
 * DefaultCapabilities.
 */
package app.mode;

import app.camera.capability.DefaultCapabilities;

public class CapsProfileMinimal extends DefaultCapabilities {
    @Override
    public boolean isPreviewSupported() {
        return false;
    }

    @Override
    public boolean isTimelapseSupported() {
        return false;
    }

    @Override
    public boolean isGSensorSupported() {
        return false;
    }
}
