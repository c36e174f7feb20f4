/*
 * Command set with battery, wide-dynamic, parking-sensor, image-size and auto-record entries, all
 * with empty CommandEntry strings. Loading rebuilds these from an empty map and then reads the
 * device's sp, which adds nothing for any value.
 */
package devicecmd;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;

import app.util.StringUtils;

import app.menu.CommandEntry;

public class SpCommandSet extends DeviceCommandSet {

    @Override
    public void fillCommands() {
        commands.put(AbsApi.DEV_GET_BATTERY_VALUE.name(), new CommandEntry(""));
        commands.put(AbsApi.Config_Video_WideDynamic.name(), new CommandEntry(""));
        commands.put(AbsApi.Config_Parking_Sensor.name(), new CommandEntry(""));
        commands.put(AbsApi.Config_Snapshot_ImageSize.name(), new CommandEntry(""));
        commands.put(AbsApi.Config_Video_AutoRecord.name(), new CommandEntry(""));
    }

    @Override
    public void loadDeviceCommands(Device device) {
        super.loadDeviceCommands(device);
        fillCommands();

        // device.getSp() is called here, so device must not be null. A null or empty sp skips the
        // switch.
        String sp = device.getSp();
        if (!StringUtils.isEmpty(sp)) {
            switch (sp) {
                default:
                    break;
            }
        }

    }
}
