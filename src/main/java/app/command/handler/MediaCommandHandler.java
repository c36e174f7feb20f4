/*
 * Handles media commands. Successful JSON replies either fill the camera channel list or pass the
 * work-mode state to MediaOps. buildParam turns the caller's arg into the text sent for work-mode,
 * recording and camera-switching requests. Each buildParam case casts body.arg, so callers must
 * pass an Integer or a String, whichever the case expects.
 */
package app.command.handler;

import app.command.parser.MediaOps;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.transport.model.ApiJsonResponse;
import com.dalterex.libs.transport.model.ApiResponse;
import com.dalterex.libs.transport.model.ApiRequest;

import java.util.Map;

public class MediaCommandHandler extends BaseCommandHandler {

    public MediaOps mediaOps = new MediaOps();

    public MediaCommandHandler() {
    }

    /**
     * Media模块通用消息回调
     */
    @Override
    public void onResponse(AbsApi api, ApiResponse response) {
        if (response instanceof ApiJsonResponse && response.code == 0) {
            Map<String, String> map = ((ApiJsonResponse) response).values;
            if (map == null) {
                return;
            }
            Device device = (Device) response.device;
            switch (api) {
                case Media_Play_GetCameraNum:
                    // Integer.valueOf throws NumberFormatException on a missing or non-numeric
                    // camnum. A positive count replaces camNumOptions with its indexes as text,
                    // e.g. 3 gives "0", "1" and "2"; zero or less keeps the previous options.
                    int num = Integer.valueOf(map.get("camnum"));
                    if (num > 0) {
                        device.params.camNumOptions = new String[num];
                        for (int i = 0; i < num; i++) {
                            device.params.camNumOptions[i] = String.valueOf(i);
                        }
                    }
                    break;
                case Media_Work_GetWorkModeState:
                    mediaOps.parseWorkModeState(device,map);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 构建cgi的参数的实现方法
     */
    @Override
    public String buildParam(AbsApi api, ApiRequest body) {
        switch (api) {
            case Media_Work_SetWorkMode:
                // body.arg must be an Integer. 1 and 2 both map to "NORM_REC" and 0 to "PHOTO";
                // any other value sends an empty parameter.
                int mode = (int) body.arg;
                if (mode == 1 || mode == 2) {
                    return "NORM_REC";
                } else if (mode == 0) {
                    return "PHOTO";
                }
                return "";
            case Media_Video_SetRecordStatus:
                int command = (int) body.arg;
                // Only 1 means start; every other value, including 0, sends stop.
                return command == 1 ? "start" : "stop";
            case Media_Play_SwitchCamera:
            case Media_Play_GetCameraChannel:
                // arg must already be the String to send.
                return (String) body.arg;
            default:
                return "";
        }
    }
};
