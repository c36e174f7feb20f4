/*
 * Command set with parking duration-limit, parking-mode query, ADAS alarm and parking record-frame
 * entries, all with empty strings, rebuilt from an empty map on each load.
 */
package devicecmd;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;

import app.menu.CommandEntry;

public class ParkingCommandSet extends DeviceCommandSet {

    @Override
    public void fillCommands() {
        commands.put(AbsApi.Config_Parking_DurationLimit.name(), new CommandEntry(""));
        commands.put(AbsApi.Config_Query_Parking_Mode.name(), new CommandEntry(""));
        commands.put(AbsApi.Config_ALARM_ADAS.name(),new CommandEntry(""));
        commands.put(AbsApi.Config_Parking_RecFrame.name(), new CommandEntry(""));
    }

    @Override
    public void loadDeviceCommands(Device device) {
        super.loadDeviceCommands(device);
        fillCommands();
    }
}
