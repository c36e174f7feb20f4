/*
 * Command set with parking duration-limit, auto-record and ADAS alarm entries, all with empty
 * strings. Loading rebuilds these and then reads the device's sp.
 */
package devicecmd;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;

import app.util.StringUtils;

import app.menu.CommandEntry;

public class BasicCommandSet extends DeviceCommandSet {

    @Override
    public void fillCommands() {
        commands.put(AbsApi.Config_Parking_DurationLimit.name(), new CommandEntry(""));
        commands.put(AbsApi.Config_Video_AutoRecord.name(), new CommandEntry(""));
        commands.put(AbsApi.Config_ALARM_ADAS.name(), new CommandEntry(""));
    }

    @Override
    public void loadDeviceCommands(Device device) {
        super.loadDeviceCommands(device);
        fillCommands();

        // device.getSp() is called here, so device must not be null, even though the base load
        // does not use it.
        String sp = device.getSp();
        if (!StringUtils.isEmpty(sp)) {
            switch (sp) {

                default:
                    break;
            }
        }
    }
}
