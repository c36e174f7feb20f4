/*
 * Device layer that passes the given Device unchanged to NvtDeviceStub.
 */
package device;

import com.dalterex.app.core.modules.camera.model.Device;

import app.nvt.NvtDeviceStub;

public class CameraDeviceBase extends NvtDeviceStub {
  public CameraDeviceBase(Device device) {
    super(device);
  }

}
