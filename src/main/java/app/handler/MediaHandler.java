/*
 * Handles media commands. onResponse turns successful XML replies into a parsed RemoteImage
 * result, a replaced status code, default camera options or the record state. getRequestArg
 * appends the caller's request.arg to the prefix from buildCommand for five set-style apis and
 * stores the result in request.cmd.
 */
package app.handler;

import app.camera.filelist.RemoteImageParser;
import app.nvt.NvtUtils;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.album.model.RemoteImage;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.libs.transport.model.ApiRequest;
import com.dalterex.libs.transport.model.ApiResponse;
import com.dalterex.libs.transport.model.XmlResponse;

public class MediaHandler extends AbstractCmdHandler {
    public RemoteImageParser mediaParser = null;

    public MediaHandler() {
        mediaParser = new RemoteImageParser();
    }

    @Override
    public void onResponse(AbsApi api, ApiResponse rsp) {
        if (rsp instanceof XmlResponse) {
            XmlResponse docRsp = (XmlResponse) rsp;
            if (rsp.code == 0) {
                if (docRsp.document == null) {
                    return;
                }
                Device device = (Device) rsp.device;
                DeviceParamInfo paramInfo = device.params;
                switch (api) {
                    case Media_Snapshot_TakePhotoByLive:
                        RemoteImage remoteImage = RemoteImageParser.parseRemoteImage(rsp);
                        // A null parse leaves any earlier result in place rather than clearing it.
                        if (remoteImage != null) rsp.result = remoteImage;
                        break;
                    case Media_Snapshot_TakePhotoByLiveSimple:
                        int status = (int) NvtUtils.getStatus(docRsp);
                        // Replaces the 0 code checked above with the device's own status, so later
                        // reads of rsp.code see that status instead.
                        rsp.code = status;
                        break;
                    case Media_Play_GetCameraNum:
                        // Only a camera count above 1 can trigger the fallback; a count of 1 or
                        // less leaves camNumOptions as it is.
                        if (NvtUtils.getValue(docRsp) > 1) {
                            // 没有选项列表时设置默认列表
                            if (paramInfo.camNumOptions == null || paramInfo.camNumOptions.length == 0) {
                                paramInfo.camNumOptions = new String[]{"0", "1", "2"};
                            }
                        }
                        break;
                    case Media_Video_GetRecordStatus:
                        long recordStatus = NvtUtils.getValue(docRsp);
                        // Any positive value counts as recording, and zero or a negative value
                        // marks it stopped.
                        if (recordStatus > 0) {
                            device.recordInfo.started();
                        } else {
                            device.recordInfo.stoped();
                        }
                        break;
                }
            }
        }
    }

    @Override
    public String getRequestArg(AbsApi api, ApiRequest request) {
        Device device = (Device) request.device;
        DeviceParamInfo paramInfo = device.params;
        // A null arg returns before request.cmd is assigned, so whatever command the request
        // already held is left in place.
        if (request.arg == null) {
            return "";
        }
        // Each listed api appends request.arg in its string form, so arg 1 with a prefix P gives
        // P1.
        String cmdStr = buildCommand(api, device);
        switch (api) {
            case Media_Video_SetRecordStatus:
                cmdStr = cmdStr + request.arg;
                break;
            case Media_Video_SetPreviewAction:
                cmdStr = cmdStr + request.arg;
                break;
            case Media_Work_SetWorkMode:
                cmdStr = cmdStr + request.arg;
                break;
            case Media_Play_SwitchCamera:
                cmdStr = cmdStr + request.arg;
                break;
            case Media_Start_Live:
                cmdStr = cmdStr + request.arg;
                break;
        }

        // An api outside the switch still gets the bare prefix here.
        request.cmd = cmdStr;
        return "";
    }
}
