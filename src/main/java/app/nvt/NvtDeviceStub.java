/*
 * Capability set for NVT devices that reports audio and time-lapse as always supported and leaves
 * everything else to DeviceCapabilities.
 */
package app.nvt;

import com.dalterex.app.core.modules.camera.model.Device;

import app.camera.capability.DeviceCapabilities;

/**
 * Nvt Device Capability stub
 */

public class NvtDeviceStub extends DeviceCapabilities
{
    public NvtDeviceStub(Device dev)
    {
        super(dev);
    }

    @Override
    public boolean isAudioEnabled()
    {
        return true;
    }

    @Override
    public boolean isTimelapseSupported()
    {
        return true;
    }

}
