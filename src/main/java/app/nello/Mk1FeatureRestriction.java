/*
 * Reports loop recording and motion check as unsupported when the device's model is "MK1" in any
 * letter case; for any other model, or when no device is set, both answers come from
 * DeviceCapabilities.
 */
package app.nello;

import com.dalterex.app.core.modules.camera.model.Device;

import app.camera.capability.DeviceCapabilities;

public class Mk1FeatureRestriction extends DeviceCapabilities {
    @Override
    public boolean isLoopRecording() {
        if (this.device != null && this.device.model.equalsIgnoreCase("MK1")) {
            return false;
        }

        return super.isLoopRecording();
    }

    @Override
    public boolean isMotionCheckSupported() {
        if (this.device != null && this.device.model.equalsIgnoreCase("MK1")) {
            return false;
        }

        return super.isMotionCheckSupported();
    }

    public Mk1FeatureRestriction(Device dev) {
        super(dev);
    }
}
