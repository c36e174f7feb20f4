package app.devattr;

import android.content.Context;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.libs.transport.model.ApiJsonResponse;
import com.dalterex.libs.transport.model.ApiResponse;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.api.ApiCaller;
import app.detect.SocConstants;
import app.detect.SocUtils;
import app.huiying.DevType9Helper;
import app.huiying.DevType9Router;
import app.util.StringUtils;

/**
 * Device router of the device-attribute family (devType 10): HTTP /app/... paths with JSON
 * replies (the api paths of AbsApi), RTSP live view on port 554. Connecting, downloads, playback
 * urls and the other plain requests go as for the Huiying family (DevType9Router).
 */
public class DevType10Router extends DevType9Router {

    public static final String TAG = "DevType10Router";

    public DevType10Router(Context context) {
        super(context);
    }

    /**
     * Reads the capability flags ("capability" answers {"value": "..."}, one digit per flag, see
     * SocUtils.parseCapability) and sets the device clock.
     */
    @Override
    public int initDevceBaseInfo(Device dev) {
        dev.uCode = 0;
        ApiResponse resp = ApiCaller.send(dev, AbsApi.Basic_Device_GetCapability);
        if (resp.isSuccess() && resp instanceof ApiJsonResponse && ((ApiJsonResponse) resp).json != null) {
            SocUtils.parseCapability(dev, ((ApiJsonResponse) resp).json.optString("value"));
        }
        cmdSender.setDeviceDatetime(dev);
        return 0;
    }

    /**
     * The stream address the device gives ("getmediainfo" answers {"rtsp": url}), else its RTSP
     * port (rtsp://ip:554).
     */
    @Override
    public String queryPreviewUrl(Device dev) {
        ApiResponse resp = ApiCaller.send(dev, AbsApi.Media_Video_GetStreamUrl);
        if (resp.isSuccess() && resp instanceof ApiJsonResponse && ((ApiJsonResponse) resp).json != null) {
            String url = ((ApiJsonResponse) resp).json.optString("rtsp");
            if (!StringUtils.isEmpty(url)) {
                dev.streamLiveUrl = url;
            }
        }
        if (StringUtils.isEmpty(dev.streamLiveUrl)) {
            dev.streamLiveUrl = "rtsp://" + dev.ipAddrStr + SocConstants.RTSP_URL_SUFFIX_EEASY;
        }
        return dev.streamLiveUrl;
    }

    /**
     * One list of all files ("getfilelist"); each entry's "type" says where it goes (see
     * DevType9Helper.parseFileList).
     */
    @Override
    public ApiResponse handleDeviceRemoteFileList(Device dev) {
        ApiResponse resp = ApiCaller.send(dev, AbsApi.Album_Event_FileList);
        if (resp.isSuccess() && resp instanceof ApiJsonResponse) {
            JSONObject reply = ((ApiJsonResponse) resp).json;
            List<RemoteFile> images = new ArrayList<>();
            List<RemoteFile> videos = new ArrayList<>();
            List<RemoteFile> urgent = new ArrayList<>();
            List<RemoteFile> park = new ArrayList<>();
            DevType9Helper.parseFileList(dev, reply, DevType9Helper.LIST_VIDEO, images, videos, urgent, park);
            notifyFileLists(images, videos, urgent, park);
        }
        return resp;
    }

    @Override
    public boolean deleteRemoteFile(Device dev, RemoteFile rfile) {
        return ApiCaller.callWithParam(dev, AbsApi.Album_Event_DeleteFile, rfile).isSuccess();
    }

    /**
     * Tells the device to show the next camera ("setparamvalue?param=switchcam&value=N").
     */
    @Override
    public int switchCamera(Device dev) {
        DeviceParamInfo params = dev.params;
        if (params.camNumOptions == null || params.camNumOptions.length == 0) {
            return 0;
        }
        int next = (Math.max(params.camNumIndex, 0) + 1) % params.camNumOptions.length;
        ApiResponse resp = ApiCaller.callWithParam(dev, AbsApi.Media_Play_SwitchCamera, next);
        if (resp.isSuccess()) {
            params.camNumIndex = next;
        }
        return resp.code;
    }
}
