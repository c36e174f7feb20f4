/*
 * Shared base for the command handlers: it resolves the command text sent for an api and gives
 * subclasses an event hook that does nothing unless overridden.
 */
package app.command.handler;

import app.api.ApiHandler;
import app.menu.CommandEntry;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;

public abstract class BaseCommandHandler implements ApiHandler {

    @Override
    public String getCommandText(AbsApi api, Device device) {
        // Falls back to api.cgiPath when the device, its cmdMap or an entry keyed by api.name() is
        // missing.
        if (device != null && device.cmdMap != null) {
            CommandEntry commandEntry = (CommandEntry) device.cmdMap.getEntries().get(api.name());
            if (commandEntry != null) {
                return commandEntry.command;
            }
        }
        return api.cgiPath;
    }

    @Override
    public void onEvent(Device device, Object eventType, Object arg) {

    }

}
