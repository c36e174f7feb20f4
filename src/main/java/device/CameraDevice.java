/*
 * Device wrapper that passes the given Device straight to CameraDeviceBase.
 */
package device;

import com.dalterex.app.core.modules.camera.model.Device;

public class CameraDevice extends CameraDeviceBase {

  public CameraDevice(Device device) {
    super(device);
  }

}
