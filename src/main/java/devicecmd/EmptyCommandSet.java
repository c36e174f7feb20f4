package devicecmd;

import com.dalterex.app.core.modules.camera.model.Device;

public class EmptyCommandSet extends DeviceCommandSet {

    @Override
    public void fillCommands() {
    }

    @Override
    public void loadDeviceCommands(Device device) {
       // commands ends as a fresh empty map.
       super.loadDeviceCommands(device);
    }
}
