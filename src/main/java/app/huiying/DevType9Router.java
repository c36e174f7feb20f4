package app.huiying;

import android.content.Context;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.AbsDeviceRouter;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.libs.transport.model.ApiJsonResponse;
import com.dalterex.libs.transport.model.ApiResponse;
import com.dalterex.libs.transport.model.TransportInfo;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.allwin.DeviceSettingRouter;
import app.api.ApiCaller;
import app.bytes.Logger;
import app.detect.SocConstants;
import app.download.Downloader;
import app.error.ClientException;
import app.menu.CommandEntry;
import app.util.StringUtils;
import download.DownloadListener;
import menu.HuiyingMenuParser;

/**
 * Device router of the Huiying family (devType 9): HTTP commands /?cmd=NNN with JSON replies
 * (app.api.ApiCommandMap), the settings menu read by menu.HuiyingMenuParser, RTSP live view.
 */
public class DevType9Router extends AbsDeviceRouter {

    public static final String TAG = "DevType9Router";

    public HuiyingMenuParser menuParser = new HuiyingMenuParser();

    public DevType9Router(Context context) {
        super(context);
        settingRouter = new DeviceSettingRouter(context);
    }

    /**
     * The device keeps no login: connecting reads its base info. Always 0.
     */
    @Override
    public int connectDev(Device dev, int pwd, boolean needConfirm) {
        dev.uCode = 0;
        initDevceBaseInfo(dev);
        return 0;
    }

    /**
     * Reads the settings menu (the capability command's XML) into the command table: option
     * values and labels of the settings the device has, while the commands stay the family's;
     * then sets the device clock.
     */
    @Override
    public int initDevceBaseInfo(Device dev) {
        dev.uCode = 0;
        if (dev.cmdMap != null) {
            Map<String, CommandEntry> commands = dev.cmdMap.getCommands();
            CommandEntry capability = commands.get(AbsApi.Config_All_Capability.name());
            if (capability != null && !StringUtils.isEmpty(dev.ipAddrStr)) {
                String menuUrl = "http://" + dev.ipAddrStr + SocConstants.HTTP_URL_PRE_HUIYING + capability.command;
                Map<String, CommandEntry> menus = menuParser.loadMenus(menuUrl, dev);
                for (Map.Entry<String, CommandEntry> menu : menus.entrySet()) {
                    CommandEntry known = commands.get(menu.getKey());
                    if (known != null) {
                        known.options = menu.getValue().options;
                        known.labels = menu.getValue().labels;
                    }
                }
            }
        }
        cmdSender.setDeviceDatetime(dev);
        return 0;
    }

    @Override
    public int getDevInfosWhenConnected(Device dev) {
        dev.lastAccessDate = System.currentTimeMillis();
        dev.params.camNumIndex = Math.max(dev.params.camNumIndex, 0);
        dev.status.isConnected = true;
        // Connected is announced at once, and again once the details are in.
        EventBus.getDefault().post(new CameraEBusMsg<Device>(4214801, dev));
        readStatus(dev, cmdSender.getDeviceBaseinfo(dev));
        // The family's handler (CameraMessageHandler) reads the card and record replies.
        cmdSender.sdcardPresentQuery(dev);
        cmdSender.getMediaRecordStatus(dev);
        settingRouter.asynLoadingSetting(dev);
        devDao.save(dev);
        queryPreviewUrl(dev);
        EventBus.getDefault().post(new CameraEBusMsg<Device>(4214801, dev));
        return 0;
    }

    /**
     * Takes the firmware version from the base-info reply ({"softver": ...}); a reply that failed
     * or is not JSON changes nothing.
     */
    public static void readStatus(Device dev, ApiResponse baseInfo) {
        JSONObject json = jsonOf(baseInfo);
        if (json != null) {
            String version = json.optString("softver");
            if (!StringUtils.isEmpty(version)) {
                dev.version = version;
            }
        }
    }

    /**
     * The JSON object of a successful reply, else null.
     */
    public static JSONObject jsonOf(ApiResponse response) {
        if (response != null && response.isSuccess() && response instanceof ApiJsonResponse) {
            return ((ApiJsonResponse) response).json;
        }
        return null;
    }

    /**
     * The menu's live path when it gave one, else the device's RTSP channel of the current
     * camera (rtsp://ip/live/ch00_N).
     */
    @Override
    public String queryPreviewUrl(Device dev) {
        if (StringUtils.isEmpty(dev.streamLiveUrl)) {
            dev.streamLiveUrl = "rtsp://" + dev.ipAddrStr + SocConstants.RTSP_URL_SUFFIX_HUIYING
                    + Math.max(dev.params.camNumIndex, 0);
        }
        return dev.streamLiveUrl;
    }

    @Override
    public ApiResponse queryMicStatus(Device dev) {
        return ApiCaller.send(dev, AbsApi.Config_QUERY_Voice_Microphone);
    }

    /**
     * Fetches the video, photo, event and parking lists and hands them to the album. The code of
     * the last failed list is returned, 0 when all answered.
     */
    @Override
    public ApiResponse handleDeviceRemoteFileList(Device dev) {
        ApiResponse ret = new ApiResponse();
        List<RemoteFile> images = new ArrayList<>();
        List<RemoteFile> videos = new ArrayList<>();
        List<RemoteFile> urgent = new ArrayList<>();
        List<RemoteFile> park = new ArrayList<>();
        AbsApi[] lists = {AbsApi.Album_Video_FileList, AbsApi.Album_Event_FileList,
                AbsApi.Album_Photo_FileList, AbsApi.Album_Park_FileList};
        int[] types = {DevType9Helper.LIST_VIDEO, DevType9Helper.LIST_EVENT,
                DevType9Helper.LIST_PHOTO, DevType9Helper.LIST_PARK};
        for (int i = 0; i < lists.length; i++) {
            ApiResponse resp = ApiCaller.send(dev, lists[i]);
            if (resp.isSuccess() && resp instanceof ApiJsonResponse) {
                DevType9Helper.parseFileList(dev, ((ApiJsonResponse) resp).json, types[i],
                        images, videos, urgent, park);
            } else {
                ret.code = resp.code;
            }
        }
        notifyFileLists(images, videos, urgent, park);
        return ret;
    }

    /**
     * Newest first, as the other families hand them over.
     */
    public static void notifyFileLists(List<RemoteFile> images, List<RemoteFile> videos,
                                       List<RemoteFile> urgent, List<RemoteFile> park) {
        Collections.sort(images);
        Collections.sort(videos);
        Collections.sort(urgent);
        Collections.sort(park);
        AlbumService albumService = DalterexSDK.getModule(AlbumService.class);
        albumService.remoteResService.remoteFileListChanged(images, videos, urgent, park);
    }

    @Override
    public boolean deleteRemoteFile(Device dev, RemoteFile rfile) {
        return ApiCaller.callWithParam(dev, AbsApi.Album_Event_DeleteFile, "file=" + rfile.remoteUrl).isSuccess();
    }

    /**
     * The thumbnail the list named, else (photos) the photo itself.
     */
    @Override
    public boolean downloadFileThumbnail(Device dev, RemoteFile rfile) {
        String remotePath = rfile.thumbnailRemotePath;
        if (StringUtils.isEmpty(remotePath)) {
            if (rfile.mediaType != 1) {
                return false;
            }
            remotePath = rfile.remoteUrl;
        }
        if (!remotePath.startsWith("/")) {
            remotePath = "/" + remotePath;
        }
        File dest = new File(rfile.getThumbnailLocalPath());
        try {
            new Downloader().download("http://" + dev.ipAddrStr + remotePath, dest, null, false);
        } catch (IOException e) {
            Logger.error(TAG, e);
        }
        return dest.exists() && dest.length() > 0;
    }

    @Override
    public void downloadImage(Device dev, RemoteFile rfile, DownloadListener l) throws ClientException {
        File dest = new File(rfile.getDownloadDestPath());
        dev.getTransportLayer(Device.FILE_TP).downloadFile(rfile.remoteUrl, dest, l, true);
    }

    /**
     * Downloads to "<dest>_tmp.mp4" first, so a broken transfer never sits at the final path.
     */
    @Override
    public void downloadVideo(Device dev, RemoteFile rfile, DownloadListener l) throws ClientException {
        File tmp = new File(rfile.getDownloadDestPath() + "_tmp.mp4");
        dev.getTransportLayer(Device.FILE_TP).downloadFile(rfile.remoteUrl, tmp, l, true);
        if (tmp.exists()) {
            tmp.renameTo(new File(rfile.getDownloadDestPath()));
        }
    }

    @Override
    public String getPlayBackFileUrl(TransportInfo trans, RemoteFile rfile) {
        String path = rfile.remoteUrl.startsWith("/") ? rfile.remoteUrl : "/" + rfile.remoteUrl;
        return trans.protocol + "://" + trans.host + ":" + trans.port + path;
    }

    /**
     * Switches the live view to the next camera, when the device has several.
     */
    @Override
    public int switchCamera(Device dev) {
        DeviceParamInfo params = dev.params;
        if (params.camNumOptions != null && params.camNumOptions.length > 0) {
            params.camNumIndex = (Math.max(params.camNumIndex, 0) + 1) % params.camNumOptions.length;
            dev.streamLiveUrl = null;
            queryPreviewUrl(dev);
        }
        return 0;
    }

    @Override
    public ApiResponse restoreFactorySettings(Device dev) {
        return cmdSender.setDeviceReset(dev);
    }

    @Override
    public ApiResponse takePhoto(Device dev, int actionWhenGetCmd) {
        return ApiCaller.send(dev, AbsApi.Media_Snapshot_TakePhotoByLive);
    }

    /**
     * The device takes no firmware upload.
     */
    @Override
    public String getUploadUrl(Device dev, int fileTypeId) {
        return null;
    }
}
