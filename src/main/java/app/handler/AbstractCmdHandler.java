/*
 * Base for the ApiHandler classes that follow. buildCommand chooses the command prefix: a
 * device-specific entry from the device's command map, looked up by the api's name, or otherwise
 * the api's default; onEvent ignores everything.
 */
package app.handler;

import app.api.ApiHandler;
import app.menu.CommandEntry;
import app.nvt.NvtUtils;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;

public abstract class AbstractCmdHandler implements ApiHandler {
    @Override
    public String buildCommand(AbsApi api, Device device) {
        // Without a device or a command map there is nothing to look up, so the api's default
        // command is used.
        if (device == null || device.cmdMap == null) {
            return NvtUtils.resolveApiCmd(api);
        }
        CommandEntry commandEntry = device.cmdMap.getCommands().get(api.name());
        if (commandEntry != null) {
            return NvtUtils.resolveSupportedCmd(commandEntry);
        }

        return NvtUtils.resolveApiCmd(api);
    }
    @Override
    public void onEvent(Device srcData, Object event, Object data) { }
}
