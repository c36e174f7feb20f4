/*
 * Command set holding only the auto-record entry, rebuilt from an empty map on each load by
 * loadDeviceCommands.
 */
package devicecmd;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;

import app.menu.CommandEntry;

public class AutoRecordCommandSet extends DeviceCommandSet {

    @Override
    public void loadDeviceCommands(Device device) {
        super.loadDeviceCommands(device);
        fillCommands();
    }

    @Override
    public void fillCommands() {
        commands.put(AbsApi.Config_Video_AutoRecord.name(), new CommandEntry(""));
    }
}
