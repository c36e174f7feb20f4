/*
 * Base for command handlers that turn a successful camera response into device updates:
 * handleResponse acts only on a CameraResponse whose code is 0, returns early when its info or
 * parameter map is null, and hands the device, the response topic and the map to the subclass's
 * applyParams. Neither builder produces a command: a request gives null and a device gives an
 * empty string.
 */
package cmdhandler;

import androidx.collection.ArrayMap;

import app.protocol.CameraResponse;

import com.jieli.lib.dv.control.json.bean.CmdInfo;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.transport.model.ApiRequest;
import com.dalterex.libs.transport.model.ApiResponse;

import app.api.ApiHandler;

public abstract class CmdHandler implements ApiHandler {
    public JieliCmdHandlerHelper helper = new JieliCmdHandlerHelper();

    public abstract void applyParams(Device device, String cmdName, ArrayMap<String, String> params);

    @Override
    public void handleResponse(AbsApi api, ApiResponse response) {
        if (response instanceof CameraResponse) {
            if (response.code == 0) {
                CameraResponse r = (CameraResponse) response;
                CmdInfo cmdInfo = r.info;
                if (cmdInfo == null) return;
                ArrayMap<String, String> params = cmdInfo.getParams();
                if (params == null) return;
                // The response topic is passed as the command name, and the response's device
                // field is cast to Device.
                applyParams((Device) response.device, r.topic, params);
            }
        }
    }

    @Override
    public String buildRequestCmd(AbsApi api, ApiRequest requestWrapper) {
        return null;
    }

    @Override
    public String buildDeviceCmd(AbsApi api, Device device) {
        return "";
    }
}
