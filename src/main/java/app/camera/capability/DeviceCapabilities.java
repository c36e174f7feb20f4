/*
 * Answers camera feature questions for one device, mostly from public flag fields that callers may
 * overwrite after construction. WDR support is instead read from the device's parameters on every
 * call, so it follows later changes to those parameters. The constructor only stores the device,
 * and the flags keep the defaults declared below until someone writes them.
 */
package app.camera.capability;

import com.dalterex.app.core.modules.camera.model.Device;

public class DeviceCapabilities implements DeviceCapabilitySet {

    public Device device;
    public boolean recordingEnabled = false;
    public boolean zoomSupported = false;
    public boolean snapshotSupported = false;
    public boolean audioEnabled = false;
    public boolean timelapseSupported = true;
    public boolean gSensorSupported = false;
    public boolean captureSupported = true;
    public boolean wdrSupported = true;
    public boolean loopRecording = true;
    public boolean exposureSupported = false;
    public boolean motionCheckSupported = true;
    public boolean autoPowerOffSupported = true;


    /**
     * The device is held by reference, so isWdrSupported sees any later change made to its params;
     * device and its params must be non-null before that call.
     */
    public DeviceCapabilities(Device device) {
        this.device = device;
    }

    @Override
    public boolean isWdrSupported() {
        // A wdrSwitch of 0 or more, e.g. 0 or 1, counts as supported, while -1 or anything lower
        // counts as unsupported.
        return device.params.wdrSwitch > -1;
    }

    @Override
    public boolean isAudioEnabled() {
        return audioEnabled;
    }

    @Override
    public boolean isZoomSupported() {
        return zoomSupported;
    }

    @Override
    public boolean isRecordingEnabled() {
        return recordingEnabled;
    }

    @Override
    public boolean isSnapshotSupported() {
        return false;
    }

    @Override
    public boolean isTimelapseSupported() {
        return timelapseSupported;
    }

    @Override
    public boolean isGSensorSupported() {
        return gSensorSupported;
    }

    @Override
    public boolean isCaptureSupported() {
        return captureSupported;
    }

    /**
     * Not one of the interface overrides; loopRecording starts true.
     */
    public boolean isLoopRecording() {
        return loopRecording;
    }

    public boolean isExposureSupported() {
        return exposureSupported;
    }

    public boolean isMotionCheckSupported() {
        return motionCheckSupported;
    }
}
