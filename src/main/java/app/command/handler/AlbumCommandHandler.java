package app.command.handler;

import app.command.parser.AlbumOps;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.transport.model.ApiJsonResponse;
import com.dalterex.libs.transport.model.ApiResponse;
import com.dalterex.libs.transport.model.ApiRequest;

import java.util.Map;

import org.json.JSONObject;

public class AlbumCommandHandler extends BaseCommandHandler {


    public AlbumOps albumOps = new AlbumOps();



    public AlbumCommandHandler() {

    }

    @Override
    public void onResponse(AbsApi api, ApiResponse response) {
        // Only successful JSON replies (code 0) with a non-null values map are parsed; anything
        // else is dropped without notice.
        if (response instanceof ApiJsonResponse && response.code == 0) {
            Map<String, String> map = ((ApiJsonResponse) response).values;
            if (map == null) {
                return;
            }
            Device device = (Device) response.device;
            switch (api) {
                case Album_Playback_FileInfoQuery:
                    albumOps.parseFileInfo(device, map);
                    break;
                case Album_Playback_FileFolderListQuery:
                    albumOps.parseFolderList(device, map);
                    break;
                case Album_Playback_FileDeleteAll:
                    albumOps.onDeleteAll(device);
                    break;
                default:
                    break;
            }
        }
    }


    @Override
    public String buildParam(AbsApi api, ApiRequest logger) {
        switch (api) {
            case Album_Playback_FileInfoQuery:
            case Album_Playback_FileTotalCount:
                // For these two apis logger.arg must already be the finished parameter string.
                return (String) logger.arg;
            case Album_Playback_FileList:
                JSONObject param = (JSONObject) logger.arg;
                // Missing keys default to folder "", start "0", end "10000"; e.g. {"folder":"a"}
                // gives "&-dir=a&-start=0&-end=10000". Put into the command text, as the wifi pair
                // is: the transport encodes parameters whole, separators included.
                logger.cmd = getCommandText(api, (Device) logger.device) + String.format("&-dir=%s&-start=%s&-end=%s", new Object[]{param.optString("folder", ""),
                        param.optString("start", "0"), param.optString("end", "10000")});
                return "";
            case Album_Event_DeleteFile:
                // logger.arg must be a RemoteFile here; its remoteUrl is sent as the parameter.
                return ((RemoteFile) logger.arg).remoteUrl;
            default:
                return "";
        }
    }

}
