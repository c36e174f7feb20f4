package app.camera.event;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.transport.model.ApiRequest;

import app.api.ApiHandler;
import app.menu.CommandEntry;

/**
 * Base of the handlers of cameras that push JSON messages and take /app/... commands: events the
 * device pushes reach handleDeviceMessage, and each request is made by prepareRequest, which may
 * write the whole command into request.cmd.
 */
public abstract class RemoteFileHelper implements ApiHandler {

    /**
     * A message the device pushed (msg) with its JSON data (reply).
     */
    public abstract void handleDeviceMessage(Device camera, Object msg, Object reply);

    /**
     * Makes the request for api; returns the parameters sent after request.cmd.
     */
    public abstract String prepareRequest(AbsApi api, ApiRequest request);

    @Override
    public void onEvent(Device device, Object event, Object data) {
        handleDeviceMessage(device, event, data);
    }

    @Override
    public String buildRequestParam(AbsApi api, ApiRequest request) {
        return prepareRequest(api, request);
    }

    /**
     * The command of api for the device: its command-table entry when it has one, else the api's
     * path; "" when there is neither.
     */
    public String buildUrl(AbsApi api, Device dev) {
        if (dev != null && dev.cmdMap != null) {
            CommandEntry entry = dev.cmdMap.getCommands().get(api.name());
            if (entry != null && entry.command != null) {
                return entry.command;
            }
        }
        return api.path == null ? "" : api.path;
    }
}
