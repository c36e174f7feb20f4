/*
 * Fits the generic device router to this camera family. Commands go over NelloSocketManager's TCP
 * session, mostly via NelloDevApiSender, while file lists come from HTTP API calls that NelloUtils
 * parses, and files and thumbnails are downloaded over HTTP. connectDev opens the socket and sets
 * the camera clock; getDevInfosWhenConnected then marks the device connected, queries the card and
 * loads settings. Mic status, factory reset, camera switch and upload URL return defaults without
 * sending anything.
 */
package app.nello;

import org.greenrobot.eventbus.EventBus;
import android.content.Context;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.camera.AbsDeviceRouter;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.api.ApiCaller;
import app.huiying.DevType9Router;
import download.DownloadListener;
import app.error.ClientException;
import protocol.NelloCommand;
import com.dalterex.libs.transport.model.ApiResponse;
import com.dalterex.libs.transport.model.TransportInfo;

public class NelloDeviceRouter extends AbsDeviceRouter {
    public final String tag = "NelloDeviceRouter";
    public NelloDevApiSender devApiSender;

    public NelloDeviceRouter(Context ctx) {
        super(ctx);
        // The cast requires the base constructor to have made cmdSender a NelloDevApiSender;
        // otherwise construction fails with ClassCastException.
        this.devApiSender = (NelloDevApiSender) this.cmdSender;
        this.settingRouter = new NelloSettingRouter(ctx);
    }

    @Override
    public int connectDev(Device dev, int port, boolean syncTime) {
        // Returns 0 whatever connect reports, and sets the clock even if the connection failed, in
        // which case sendCommand just answers with code -1.
        NelloSocketManager.getInstance().connect(dev);
        this.initDevceBaseInfo(dev);

        return 0;
    }

    @Override
    public boolean deleteRemoteFile(Device dev, RemoteFile file) {
        int cmdCode = -1;
        // Photos (mediaType 1) use 32769 and event videos (makeType 5, which readFileList gives
        // the event list) use 32773; other videos use 32771. The file is named by its bare file
        // name.
        if (file.mediaType == 1) {
            cmdCode = 32769;
        } else if (file.makeType == 5) {
            cmdCode = 32773;
        } else {
            cmdCode = 32771;
        }

        if (cmdCode != -1) {
            ApiResponse rsp = NelloSocketManager.getInstance().sendCommand(NelloCommand.create(cmdCode, file.name, 0));
            return rsp.isSuccess();
        }

        return false;
    }

    @Override
    public void downloadImage(Device dev, RemoteFile rfile, DownloadListener listener) throws ClientException {
        File destImageFile = new File(rfile.getDownloadDestPath());
        // The camera's copy is deleted only once the local file exists; a ClientException from the
        // download skips the delete.
        dev.getTransportLayer(Device.FILE_TP).downloadFile(rfile.remoteUrl, destImageFile, listener, true);
        if (destImageFile.exists()) {
            this.deleteRemoteFile(dev, rfile);
        }
    }

    @Override
    public void downloadVideo(Device dev, RemoteFile rfile, DownloadListener listener) throws ClientException {
        File tmpfile = new File(rfile.getDownloadDestPath() + "_tmp.mp4");
        // Downloads to a "_tmp.mp4" sibling and renames it only if it exists, so the final path is
        // filled only after downloadFile returns.
        dev.getTransportLayer(Device.FILE_TP).downloadFile(rfile.remoteUrl, tmpfile, listener, true);
        if (tmpfile.exists()) {
            File dest = new File(rfile.getDownloadDestPath());
            tmpfile.renameTo(dest);
        }
    }

    @Override
    public int getDevInfosWhenConnected(Device dev) {
        dev.lastAccessDate = System.currentTimeMillis();
        dev.status.isConnected = true;
        // Message 4214801 is posted twice: once right after the device is marked connected, and
        // again after the card query, the settings load and the login record.
        EventBus.getDefault().post(new CameraEBusMsg(4214801, dev));
        ApiResponse rsp = this.devApiSender.sdcardPresentQuery(dev);
        // One retry, with the second reply ignored.
        if (!rsp.isSuccess()) {
            this.devApiSender.sdcardPresentQuery(dev);
        }

        this.settingRouter.asynLoadingSetting(dev);
        this.devDao.updateLastLoginByBssid(dev);
        EventBus.getDefault().post(new CameraEBusMsg(4214801, dev));

        return 0;
    }

    @Override
    public ApiResponse handleDeviceRemoteFileList(Device dev) {
        // The event and video lists are read first and marked makeType 5 and 0. The photo reply is
        // both parsed and returned, and an empty fourth list is passed to notifyFileLists.
        List<RemoteFile> events = NelloUtils.readFileList(ApiCaller.call(dev, AbsApi.Album_Event_FileList), false, 5);
        List<RemoteFile> videos = NelloUtils.readFileList(ApiCaller.call(dev, AbsApi.Album_Video_FileList), false, 0);
        ApiResponse rsp = ApiCaller.call(dev, AbsApi.Album_Photo_FileList);
        DevType9Router.notifyFileLists(NelloUtils.readFileList(rsp, true, 0), videos, events, new ArrayList<>());
        return rsp;
    }

    @Override
    public int initDevceBaseInfo(Device dev) {
        this.devApiSender.setDeviceDatetime(dev);
        DeviceParamInfo paramInfo = dev.params;
        // A camera index of -1 is replaced by 0.
        if (paramInfo.camNumIndex == -1) {
            paramInfo.camNumIndex = 0;
        }

        return 0;
    }

    @Override
    public ApiResponse queryMicStatus(Device dev) {
        ApiResponse rsp = new ApiResponse();
        return rsp;
    }

    @Override
    public String queryPreviewUrl(Device dev) {
        String previewUrl = "http://" + dev.ipAddrStr + "/livesubstream.h264";
        return previewUrl;
    }

    @Override
    public ApiResponse restoreFactorySettings(Device dev) {
        ApiResponse rsp = new ApiResponse();
        return rsp;
    }

    @Override
    public int switchCamera(Device dev) {
        ApiResponse rsp = new ApiResponse();
        return rsp.code;
    }

    @Override
    public ApiResponse takePhoto(Device dev, int cameraNum) {
        // Starts recording first if recordInfo says it is stopped; the photo command is sent
        // whether or not that start succeeded.
        if (!dev.recordInfo.isStarted) {
            this.devApiSender.setMediaRecordStatus(dev, true);
        }

        return NelloSocketManager.getInstance().sendCommand(NelloCommand.create(16387));
    }

    @Override
    public boolean downloadFileThumbnail(Device dev, RemoteFile rfile) {
        return NelloUtils.fetchThumbnail(dev, rfile);
    }

    @Override
    public String getPlayBackFileUrl(TransportInfo info, RemoteFile rfile) {
        return info.protocol + "://" + info.host + rfile.remoteUrl;
    }

    @Override
    public String getUploadUrl(Device dev, int uploadType) {
        return null;
    }
}
