/*
 * Builds the query string for album requests: file deletion and paged file lists for each camera
 * position. handleResponse reads the response, but its switch has only a default branch, so no
 * response changes the device.
 */
package app.devicecmd;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.transport.model.ApiErrorResponse;
import com.dalterex.libs.transport.model.ApiRequest;
import com.dalterex.libs.transport.model.ApiResponse;

import app.detect.QueryConfig;

public class AlbumCmdHandler extends BaseCmdHandler {

    @Override
    public void handleResponse(AbsApi api, ApiResponse apiResponse) {
        if (apiResponse.code == 0) {
            // A response gets this far only with code 0, and then only when it has values or is an
            // ApiErrorResponse.
            if (apiResponse.values != null || apiResponse instanceof ApiErrorResponse) {
                Device device = (Device) apiResponse.device;
                switch (api) {
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void afterRequest(Device device, Object data, Object exeCallBackImpl) {
    }

    @Override
    public String buildRequestParam(AbsApi api, ApiRequest request) {
        String param = "";
        Device device = (Device) request.device;
        switch (api) {
            case Album_Event_DeleteFile:
                RemoteFile deletedFile = (RemoteFile) request.arg;
                // Every "/" becomes "$", so "/DCIM/a.mp4" is sent as "$DCIM$a.mp4".
                param = deletedFile.remoteUrl.replace("/", "$");
                break;
            case Album_Event_FileList:
            case Album_Photo_FileList:
            case Album_Video_FileList:
            case Album_Park_FileList:
            case Album_Event_Rear_FileList:
            case Album_Photo_Rear_FileList:
            case Album_Video_Rear_FileList:
            case Album_Park_Rear_FileList:
            case Album_Event_Mid_FileList:
            case Album_Photo_Mid_FileList:
            case Album_Video_Mid_FileList:
            case Album_Park_Mid_FileList:
            case Album_Event_Outside_FileList:
            case Album_Photo_Outside_FileList:
            case Album_Video_Outside_FileList:
            case Album_Park_Outside_FileList:
                // All sixteen list apis page the same way: count 20 and start 0 give
                // "&backward=1&count=20&from=0", and a null arg sends "0" instead.
                QueryConfig queryConfig = (QueryConfig) request.arg;
                if (queryConfig != null) {
                    param = String.format("&backward=1&count=%s&from=%s", queryConfig.count, queryConfig.start);
                } else {
                    param = "0";
                }
                break;
        }
        // Apis with no case get an empty string.
        return param;
    }
}
