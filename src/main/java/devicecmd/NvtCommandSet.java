/*
 * Command set for devices with a model-based menu. It starts with five entries that have empty
 * strings, adds model-specific entries for "M2" and "M9", and then adds parking duration-limit and
 * parking-sensor entries for every device. Each entry with a query pairs a "custom=1&cmd=...&par="
 * string with the same command id as a separate argument.
 */
package devicecmd;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;

import app.util.StringUtils;

import app.menu.CommandEntry;

import app.bytes.Logger;

public class NvtCommandSet extends DeviceCommandSet {

    @Override
    public void fillCommands() {
        commands.put(AbsApi.DEV_GET_BATTERY_VALUE.name(), new CommandEntry(""));
        commands.put(AbsApi.Config_Video_WideDynamic.name(), new CommandEntry(""));
        commands.put(AbsApi.Config_Parking_RecFrame.name(), new CommandEntry(""));
        commands.put(AbsApi.Config_Snapshot_ImageSize.name(), new CommandEntry(""));
        commands.put(AbsApi.Config_Video_AutoRecord.name(), new CommandEntry(""));
    }

    @Override
    public void loadDeviceCommands(Device device) {
        super.loadDeviceCommands(device);
        fillCommands();

        // device must not be null here. A null or empty model, or any model other than the two
        // cases, skips straight to the shared parking entries.
        String model = device.getModel();
        if (!StringUtils.isEmpty(model)) {
            switch (model) {
                case "M2":
                    Logger.w(TAG, "nvt special cmd for M2");
                    // The M2 logon query has no "&par=" suffix, unlike the M9 queries.
                    commands.put(AbsApi.Basic_Auth_Logon.name(), new CommandEntry("custom=1&cmd=3035", "3035"));
                    break;
                case "M9":
                    Logger.w(TAG, "nvt special cmd for M9");
                    commands.put(AbsApi.Basic_Device_SetTheme.name(), new CommandEntry(""));
                    commands.put(AbsApi.Config_Device_ScreenLight.name(),
                            new CommandEntry("custom=1&cmd=8060&par=", "8060"));

                    // The M9 case adds ADAS entries that the base fillCommands list does not
                    // include.
                    commands.put(AbsApi.Config_ALARM_ADAS.name(),new CommandEntry(""));
                    commands.put(AbsApi.Config_ALARM_ADAS_ITEMS.name(), new CommandEntry("custom=1&cmd=8022&par=", "8022"));
                    commands.put(AbsApi.Config_Voice_SpeakerLevel.name(),new CommandEntry("custom=1&cmd=8052&par=", "8052"));
                    break;
                default:
                    break;
            }
        }
        // These are put after the switch, so every model gets them. This entry joins four command
        // ids with '#' in both the query and the id argument.
        commands.put(AbsApi.Config_Parking_DurationLimit.name(),
                new CommandEntry("custom=1&cmd=6015#9968#3041#3040&par=",
                        "6015#9968#3041#3040"));
        commands.put(AbsApi.Config_Parking_Sensor.name(),
                new CommandEntry("custom=1&cmd=8005&par=", "8005"));
    }
}
