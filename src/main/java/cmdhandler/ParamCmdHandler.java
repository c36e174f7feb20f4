/*
 * Feeds command parameters into the shared helper from two entry points: applyParams, reached
 * through the base response path, and handleResult, which is given the device, command name and
 * result directly.
 */
package cmdhandler;

import androidx.collection.ArrayMap;

import app.protocol.CameraResponse;

import com.jieli.lib.dv.control.json.bean.CmdInfo;
import com.dalterex.app.core.modules.camera.model.Device;

public class ParamCmdHandler extends CmdHandler {
    @Override
    public void applyParams(Device device, String cmdName, ArrayMap<String, String> params) {
        helper.handleCommand(device, cmdName, params);
    }

    @Override
    public void handleResult(Device localDevice, Object cmdName, Object result) {
        if (result == null) return;
        if (cmdName == null) return;
        if (result instanceof CameraResponse) {
            CameraResponse r = (CameraResponse) result;
            // Success here is judged by isSuccess(), not by the code == 0 check of the base path.
            if (!r.isSuccess()) return;
            CmdInfo cmdInfo = r.info;
            if (cmdInfo == null) return;
            ArrayMap<String, String> params = cmdInfo.getParams();
            if (params == null) return;
            // The name must be a String; any other type throws ClassCastException here.
            String cmd = (String) cmdName;
            helper.handleCommand(localDevice, cmd, params);
            return;
        }
    }
}
