/*
 * Disables recording, audio and G-sensor while enabling zoom and timelapse; any capability it does
 * not override keeps the DefaultCapabilities answer.
 */
package app.mode;

import app.camera.capability.DefaultCapabilities;

public class CapsProfileRemote extends DefaultCapabilities {
    @Override
    public boolean isRecordingEnabled() {
        return false;
    }

    @Override
    public boolean isZoomSupported() {
        return true;
    }

    @Override
    public boolean isTimelapseSupported() {
        return true;
    }

    @Override
    public boolean isAudioSupported() {
        return false;
    }

    @Override
    public boolean isGSensorSupported() {
        return false;
    }
}
