/*
 * Builds the parameters for changing the Wi-Fi name and password from a JSONObject passed as
 * logger.arg, and ignores every reply.
 */
package app.command.handler;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.transport.model.ApiResponse;
import com.dalterex.libs.transport.model.ApiRequest;

import org.json.JSONObject;

public class WifiCommandHandler extends BaseCommandHandler {

    public WifiCommandHandler()
    {
    }


    @Override
    public void onResponse(AbsApi api, ApiResponse response) {

    }

    @Override
    public String buildParam(AbsApi api, ApiRequest logger) {
        Device device = (Device) logger.device;
        switch (api) {
            case Manage_Wifi_Name:
                JSONObject nameJson = (JSONObject) logger.arg;
                // optString returns an empty string when the key is absent, so a missing name is
                // sent as empty text.
                return nameJson.optString("username");
            case Manage_Wifi_Name_And_Password:
                // The command text is used as a format string whose first two %s receive username
                // and password in order; String.format ignores extra arguments, so a text with no
                // placeholders is sent unchanged.
                JSONObject credentials = (JSONObject) logger.arg;
                String username = credentials.optString("username");
                String password = credentials.optString("password");
                //用户名和密码直接填入命令文本, 参数为空
                logger.cmd = String.format(getCommandText(api, device), username, password);
                return "";
            case Manage_Wifi_Password:
                return ((JSONObject) logger.arg).optString("password");
            default:
                return "";
        }
    }

}
