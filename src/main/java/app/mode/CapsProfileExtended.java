/*
 * Reports preview, zoom and G-sensor as supported and timelapse as unsupported; all other checks
 * are inherited from DefaultCapabilities.
 */
package app.mode;

import app.camera.capability.DefaultCapabilities;

public class CapsProfileExtended extends DefaultCapabilities {

    @Override
    public boolean isPreviewSupported() {
        return true;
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
    public boolean isGSensorSupported() {
        return true;
    }

}
