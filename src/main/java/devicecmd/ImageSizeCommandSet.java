/*
 * Command set holding only the snapshot image-size entry. The base loadDeviceCommands fills it
 * through the fillCommands override.
 */
package devicecmd;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;

import app.menu.CommandEntry;

public class ImageSizeCommandSet extends DeviceCommandSet {

    @Override
    public void fillCommands() {
        commands.put(AbsApi.Config_Snapshot_ImageSize.name(), new CommandEntry(""));
    }

    @Override
    public void loadDeviceCommands(Device device) {
        super.loadDeviceCommands(device);
    }
}
