/*
 * Command set with ADAS alarm and auto-record entries, each with an empty CommandEntry string.
 * Each load starts from a fresh map.
 */
package devicecmd;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;

import app.menu.CommandEntry;

public class AdasRecordCommandSet extends DeviceCommandSet {

    @Override
    public void fillCommands() {
        commands.put(AbsApi.Config_ALARM_ADAS.name(),new CommandEntry(""));
        commands.put(AbsApi.Config_Video_AutoRecord.name(), new CommandEntry(""));
    }

    @Override
    public void loadDeviceCommands(Device device) {
        super.loadDeviceCommands(device);
        // Calling fillCommands again puts the same keys a second time, so the map ends the same.
        fillCommands();
    }
}
