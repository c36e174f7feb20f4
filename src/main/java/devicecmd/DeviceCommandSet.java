package devicecmd;

import com.dalterex.app.core.modules.camera.model.Device;

import java.util.HashMap;

import app.detect.BaseMenu;

public class DeviceCommandSet extends BaseMenu {

    /**
     * Each call replaces commands with an empty map and then runs the subclass fillCommands.
     */
    public void loadDeviceCommands(Device device) {
        commands = new HashMap<>();
        fillCommands();
    }

}
