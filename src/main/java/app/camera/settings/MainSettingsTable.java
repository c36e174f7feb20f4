/*
 * Adds this camera's command entries to the base menu table, keyed by AbsApi names. Each
 * CommandEntry pairs a command prefix, which ends in "value=" when a value is to follow, with a
 * menu property key and the device values allowed, plus display labels where they differ.
 * registerDefaultApis runs the base registration first and then writes these entries.
 * onSettingsLoaded blanks one command later, so that key must already be present.
 */
package app.camera.settings;

import com.dalterex.app.core.custom.api.AbsApi;

import app.menu.CommandEntry;
import app.menu.MenuManager;

public class MainSettingsTable extends MenuManager {
    @Override
    public void registerDefaultApis() {
        // The base table is filled first, so for any key both register, the entry written below is
        // the later one.
        super.registerDefaultApis();
        commands.put(AbsApi.Config_Voice_Tone.name(), new CommandEntry("set&property=SoundIndicator&value=", "Camera.Menu.SoundIndicator", new String[]{"OFF", "ON"}));
        commands.put(AbsApi.Config_Video_FileDuration.name(), new CommandEntry("set&property=VideoClipTime&value=", "Camera.Menu.VideoClipTime", new String[]{"1MIN", "2MIN", "3MIN", "5MIN"}));
        // The two arrays line up by index, so the device value at index 3, "EVN133", is shown as
        // "-1.3". Index 8, "EV0", is the "+0.0" midpoint of the 17 steps.
        commands.put(AbsApi.Config_Video_Exposure.name(), new CommandEntry("set&property=Camera.Menu.EV&value=", "Camera.Menu.EV",
                new String[]{"EVN200", "EVN167", "EVN150", "EVN133", "EVN100", "EVN067", "EVN050", "EVN033", "EV0", "EVP033", "EVP050", "EVP067", "EVP100", "EVP133", "EVP150", "EVP167", "EVP200"},
                new String[]{"-2.0", "-1.6", "-1.5", "-1.3", "-1.0", "-0.6", "-0.5", "-0.3", "+0.0", "+0.3", "+0.5", "+0.6", "+1.0", "+1.3", "+1.5", "+1.6", "+2.0"}));
        commands.put(AbsApi.Config_Snapshot_SensorLevel.name(), new CommandEntry("set&property=GSensor&value=", "Camera.Menu.GSensor", new String[]{"HIGH", "MIDDLE", "LOW", "OFF"}, new String[]{"High", "Middle", "Low", "Off"}));
        commands.put(AbsApi.Config_Device_ScreenLight.name(), new CommandEntry("set&property=LCDPower&value=", "Camera.Menu.LCDPower", new String[]{"OFF", "10SEC", "30SEC", "1MIN", "3MIN"}, new String[]{"Off", "10Sec", "30Sec", "1Min", "3Min"}));
        // The command already carries its value, so no menu key or value list is given.
        commands.put(AbsApi.Manage_Reset_Config.name(), new CommandEntry("set&property=FactoryReset&value=FactoryReset"));
    }

    @Override
    public void onSettingsLoaded() {
        // get returns null if Config_Voice_StartUp was never registered, and this assignment would
        // then throw.
        commands.get(AbsApi.Config_Voice_StartUp.name()).command = "";
    }
}
