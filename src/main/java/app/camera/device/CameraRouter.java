/*
 * Routes camera operations for one device family through cmdSender, ApiCaller and the device's
 * file transport. connectDev logs on and then runs initDevceBaseInfo, while
 * getDevInfosWhenConnected marks the device connected and gathers camera count, base info, SD-card
 * state, settings and the preview URL. Album listing walks each folder in
 * device.fileFolderCountMap, sorts parsed files into image, video and urgent lists and hands them
 * to AlbumService. Several methods stop recording through cmdSender before switching mode or
 * entering settings, and device.params.camNumIndex drives both the preview channel and
 * switchCamera.
 */
package app.camera.device;

import android.content.Context;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.AbsDeviceRouter;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.libs.transport.model.ApiJsonResponse;
import com.dalterex.libs.transport.model.ApiResponse;
import com.dalterex.libs.transport.model.TransportInfo;

import app.bytes.Logger;
import app.bytes.ThreadUtils;
import app.util.StringUtils;
import org.greenrobot.eventbus.EventBus;
import download.DownloadListener;
import app.error.ClientException;
import app.command.parser.AlbumOps;
import app.api.ApiCaller;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CameraRouter extends AbsDeviceRouter {
    /**
     * Sets the inherited settingRouter and shakeHandler fields to this router's own
     * implementations.
     */
    public CameraRouter(Context context) {
        super(context);
        settingRouter = new HisiDeviceSettingRouter(context);
        shakeHandler = new HisiTcpServerShakeHandler();
    }

    @Override
    public int connectDev(Device deviceReq, int loginLevel, boolean isTp) {
        // Sets uCode 131332 and returns the logon error code when the logon fails; otherwise the base-info step runs and 0 is returned.
        deviceReq.loginLevel = loginLevel;
        // uCode is cleared before logon so a value left by an earlier attempt does not survive a
        // successful connect.
        deviceReq.uCode = 0;
        ApiResponse ret = cmdSender.logon(deviceReq);
        int retUCode = ret.code;
        if (!ret.isSuccess()) {
            deviceReq.uCode = 131332;
            // A failure carrying code 0 is reported as -1, so any nonzero return means failure and
            // 0 means success.
            return retUCode != 0 ? retUCode : -1;
        }
        initDevceBaseInfo(deviceReq);
        return 0;
    }

    @Override
    public void downloadImage(Device device, RemoteFile remoteFile, DownloadListener listener) throws ClientException {
        String httpUrl = "/" + remoteFile.remoteUrl;
        File dest = new File(remoteFile.getDownloadDestPath());
        device.getTransportLayer(Device.FILE_TP).downloadFile(httpUrl, dest, listener, true);

        // Files with mediaType 1 are removed from the device after the download call returns,
        // except in papago mode; a thrown ClientException skips the delete.
        if (remoteFile.mediaType == 1 && DalterexSDK.appMode != AppMode.papago) {
            deleteRemoteFile(device, remoteFile);
        }
    }

    @Override
    public void downloadVideo(Device device, RemoteFile remoteFile, DownloadListener listener) throws ClientException {
        // The download goes to a side file first: a destination "v.mp4" is written as
        // "v.mp4_tmp.mp4" and renamed once it exists.
        File dest = new File(remoteFile.getDownloadDestPath()+"_tmp.mp4");
        String httpUrl = "/" + remoteFile.remoteUrl;
        device.getTransportLayer(Device.FILE_TP).downloadFile(httpUrl, dest, listener, true);
        // If downloadFile throws, the rename never runs and the final path is not written by this
        // method.
        if (dest.exists()) {
            dest.renameTo(new File(remoteFile.getDownloadDestPath()));
        }
    }

    @Override
    public int getDevInfosWhenConnected(Device deviceReq) {
        deviceReq.lastAccessDate = System.currentTimeMillis();
        // camNumIndex starts at 0 on each connect, so queryPreviewUrl below asks for the first
        // camera's channel.
        deviceReq.params.camNumIndex = 0;

        ApiCaller.send(deviceReq, AbsApi.Media_Play_GetCameraNum);

        //先设置已连接状态，后面再更新详细信息
        deviceReq.status.isConnected = true;
        EventBus.getDefault().post(new CameraEBusMsg<Device>(4214801, deviceReq));

        cmdSender.getDeviceBaseinfo(deviceReq);
        // The SD-card query gets one immediate retry, and the retry's result is not checked.
        ApiResponse ret = cmdSender.sdcardPresentQuery(deviceReq);
        if (!ret.isSuccess()) {
            ret = cmdSender.sdcardPresentQuery(deviceReq);
        }

        settingRouter.asynLoadingSetting(deviceReq);
        devDao.save(deviceReq);
        queryPreviewUrl(deviceReq);

        // Second post of the same message, after base info, SD-card state, the settings load call
        // and the preview URL query have run.
        EventBus.getDefault().post(new CameraEBusMsg<Device>(4214801, deviceReq));
        return 0;
    }

    @Override
    public ApiResponse handleDeviceRemoteFileList(Device device) {
        // ret starts as a failure, so a failed folder query or an empty folder map returns code -1
        // with no album update.
        ApiResponse ret = new ApiResponse();
        ret.code = -1;
        try {
            if (ApiCaller.send(device, AbsApi.Album_Playback_FileFolderListQuery).isSuccess() && device.fileFolderCountMap.size() > 0) {
                AlbumOps albumOps = new AlbumOps();
                Map<String, List<RemoteFile>> folderMap = new HashMap<String, List<RemoteFile>>();
                folderMap.put("image", new ArrayList<RemoteFile>());
                folderMap.put("video", new ArrayList<RemoteFile>());
                folderMap.put("urgent", new ArrayList<RemoteFile>());
                JSONObject args;

                for (Map.Entry<String, Integer> entry : device.fileFolderCountMap.entrySet()) {
                    String folder = entry.getKey();
                    // The response returned at the end is whichever request ran last, so it
                    // reflects the last folder handled, with code set to 0 after a parsed list.
                    ret = ApiCaller.sendWithArgs(device, AbsApi.Album_Playback_FileTotalCount, folder);
                    if (ret.isSuccess()) {
                        // A missing or non-numeric count throws NumberFormatException, which the
                        // catch below turns into a -1 result for the whole scan.
                        int nums = Integer.valueOf(((ApiJsonResponse) ret).values.get("count"));
                        device.fileFolderCountMap.put(folder, nums);
                        if (nums > 0) {
                            args = new JSONObject();
                            args.put("folder", folder);
                            // The range is inclusive: a count of 5 asks for start "0" through end
                            // 4.
                            args.put("start", "0");
                            args.put("end", nums - 1);

                            ret = ApiCaller.sendWithArgs(device, AbsApi.Album_Playback_FileList, args);
                            if (ret.isSuccess()) {
                                albumOps.parseFileList(device, folder, ret.values, folderMap);
                                ret.code = 0;
                            } else {
                                //fetch again
                                ThreadUtils.sleep(500L);
                                // One retry after a 500 ms pause; if it also fails, parseFileList
                                // is not called and this folder adds no files.
                                ret = ApiCaller.sendWithArgs(device, AbsApi.Album_Playback_FileList, args);
                                if (ret.isSuccess()) {
                                    albumOps.parseFileList(device, folder, ret.values, folderMap);
                                    ret.code = 0;
                                }
                            }
                        }
                    }
                }

                AlbumService albumService = DalterexSDK.getModule(AlbumService.class);
                // The lists are passed on even when some folders failed, and the fourth list is
                // always a new empty one.
                albumService.remoteResService.remoteFileListChanged(folderMap.get("image"),
                        folderMap.get("video"),
                        folderMap.get("urgent"),
                        new ArrayList<RemoteFile>());
            }
        } catch (Exception e) {
            // Any JSON or parse error lands here, and a failure response is returned without
            // notifying.
            Logger.error("HisilonDeviceRouter", e);
            ret = new ApiResponse();
            ret.code = -1;
        }

        return ret;
    }

    @Override
    public String queryPreviewUrl(Device device) {
        // The response is cast to ApiJsonResponse, and the channel is requested by camNumIndex as
        // a decimal string.
        ApiJsonResponse ret = (ApiJsonResponse)ApiCaller.sendWithArgs(device, AbsApi.Media_Play_GetCameraChannel, String.valueOf(device.params.camNumIndex));
        if (ret.isSuccess()) {
            String camChnl = ret.values.get("camchnl");
            if (StringUtils.isValid(camChnl)) {
                device.streamLiveUrl = "rtsp://" +device.ipAddrStr + ":554/livestream/" + camChnl;
            }
        }
        return device.streamLiveUrl;
    }

    @Override
    public ApiResponse takePhoto(Device device, int photoContinueMode) {
        ApiResponse ret = ApiCaller.sendWithArgs(device, AbsApi.Media_Snapshot_TakePhotoByLive, null);
        return ret;
    }

    @Override
    public ApiResponse setMediaWorkMode(Device device, int mode) {
        ApiResponse ret = new ApiResponse();

        // Modes 0 and 2 stop recording first, and that happens even when the switch below is
        // skipped.
        if (mode == 0 || mode == 2) {
            cmdSender.setMediaRecordStatus(device, false);
        }
        CameraService cameraService = DalterexSDK.getModule(CameraService.class);
        // Among non-negative modes the product is 2 only for the pairs 1 and 2 or 2 and 1, e.g.
        // current 1 and target 2; then the default response returns and no request is sent.
        if (cameraService.curWorkMode * mode == 2) {
            return ret;
        }
        // Non-HTTP devices get the default response without a request; HTTP devices wait 2 s after
        // sending before the result returns.
        if (HisiUtils.isHttpApi(device)) {
            ret = ApiCaller.sendWithArgs(device, AbsApi.Media_Work_SetWorkMode, mode);
            ThreadUtils.sleep(2000L);
        }
        return ret;
    }

    @Override
    public ApiResponse queryMicStatus(Device device) {
        return ApiCaller.send(device,AbsApi.Config_QUERY_Voice_Microphone);
    }


    @Override
    public ApiResponse restoreFactorySettings(Device device) {
        // The ping result is not checked, and a default ApiResponse is returned in every case.
        HisiUtils.pingHttpUrl("/reset.cgi?", device.ipAddrStr);
        ApiResponse ret = new ApiResponse();
        return ret;
    }

    @Override
    public int switchCamera(Device device) {
        DeviceParamInfo paramInfo = device.params;
        // camNumOptions must be non-empty, since a modulo by zero throws; with 2 options index 1
        // wraps to 0. Only the index changes here and no request is sent.
        paramInfo.camNumIndex = (paramInfo.camNumIndex + 1) % paramInfo.camNumOptions.length;
        return new ApiResponse().code;
    }

    @Override
    public int initDevceBaseInfo(Device device) {
        device.uCode = 0;
        // The work-mode query result is ignored, the device clock is set next, and 0 is always
        // returned.
        ApiCaller.send(device, AbsApi.Media_Work_GetWorkModeState);
        cmdSender.setDeviceDatetime(device);
        return 0;
    }

    @Override
    public ApiResponse intoSettingUi(Device device, boolean intoOrOut) {
        if (intoOrOut) {
            // Entering settings stops recording before the UI request; leaving re-reads the record
            // status, but only when the request succeeded.
            cmdSender.setMediaRecordStatus(device, false);
        }
        ApiResponse ret = ApiCaller.sendWithArgs(device, AbsApi.UI_Into_Setting, intoOrOut);
        if (ret.isSuccess()) {
            if (!intoOrOut) {
                cmdSender.getMediaRecordStatus(device);
            }
        }
        return ret;
    }

    @Override
    public boolean downloadFileThumbnail(Device device, RemoteFile remoteFile) {
        return HisiUtils.downloadThumbnail(device, remoteFile);
    }

    @Override
    public String getPlayBackFileUrl(TransportInfo target, RemoteFile remoteFile) {
        String ret = target.protocol + "://" + target.host + ":" + target.port + "/" + remoteFile.remoteUrl;
        return ret;
    }

    @Override
    public String getUploadUrl(Device device, int fileType) {
        return null;
    }

    @Override
    public boolean deleteRemoteFile(Device device, RemoteFile remoteFile) {
        ApiResponse ret = ApiCaller.sendWithArgs(device, AbsApi.Album_Event_DeleteFile, remoteFile);
        return ret.isSuccess();
    }
}
