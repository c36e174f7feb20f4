/*
 * Adapts the app's generic device router to a camera driven through CameraCommands and the
 * GoPlusDevApiSender taken from devMgr. Connecting only sets the device clock and asks for base
 * info. Once connected, the router marks the device connected, posts event 4214801, loads setting
 * capability, stores the login and selects mode 0. Image and video downloads store the listener in
 * the static PlaybackHandler.downloadListener, request the file's raw data and then poll
 * info.downStatus, so completion depends on other code changing that field from 2. Several
 * operations return fixed values without contacting the device.
 */
package app.device.jieli;

import android.content.Context;

import app.util.StringUtils;
import app.bytes.ThreadUtils;
import app.cmdinfo.GpCmdMessage;
import app.error.CodedException;
import camera.goplus.PlaybackHandler;

import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.camera.AbsDeviceRouter;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.transport.model.ApiResponse;
import com.dalterex.libs.transport.model.TransportInfo;

import download.DownloadListener;
import org.greenrobot.eventbus.EventBus;

public class GoPlusDeviceRouter extends AbsDeviceRouter {

    public final String tag = "GoPlusDeviceRouter";

    /**
     * The same sender object devMgr holds, cast to the GoPlus type, so commands sent here and by
     * the manager share one sender.
     */
    public GoPlusDevApiSender cmdSender;

    public GoPlusDeviceRouter(Context context) {
        super(context);
        this.settingRouter = new GoPlusSettingRouter(context);
        // The cast requires devMgr.cmdSender to be a GoPlusDevApiSender; any other sender type
        // makes construction fail with ClassCastException.
        cmdSender = (GoPlusDevApiSender) devMgr.cmdSender;
    }

    /**
     * No camera switching is done; 0 is returned unconditionally.
     */
    @Override
    public int switchCamera(Device device) {
        return 0;
    }

    /**
     * port and reconnect are ignored; connecting here only runs the base-info setup.
     */
    @Override
    public int connectDev(Device device, int port, boolean reconnect) {
        initDevceBaseInfo(device);
        return 0;
    }

    /**
     * Event 4214801 is posted twice: once right after the device is marked connected, and again
     * after capability loading and the switch to mode 0, so listeners see both states.
     */
    @Override
    public int getDevInfosWhenConnected(Device device) {
        CameraCommands.isCheckRecStatus = true;
        device.lastAccessDate = System.currentTimeMillis();
        device.status.isConnected = true;
        EventBus.getDefault().post(new CameraEBusMsg<>(4214801, device));
        settingRouter.loadingSettingCapability(device);
        devDao.updateLastLoginByBssid(device);
        CameraCommands.setMode(device, 0);
        EventBus.getDefault().post(new CameraEBusMsg<>(4214801, device));
        return 0;
    }

    @Override
    public boolean deleteRemoteFile(Device device, RemoteFile file) {
        ApiResponse response = CameraCommands.deleteFile(file.index);
        return response.isSuccess();
    }

    /**
     * Returns a fresh GpCmdMessage without sending anything, so the result depends only on that
     * object's defaults.
     */
    @Override
    public ApiResponse intoPlaybackUi(Device device, boolean isEnter) {
        return new GpCmdMessage();
    }

    /**
     * Entering switches to mode 3 and then loads setting items, whatever the mode result. Leaving
     * restores curCaptureOrRecordMode and, only if that succeeds, re-reads the record status.
     */
    @Override
    public ApiResponse intoSettingUi(Device device, boolean isEnter) {
        ApiResponse ret = null;
        if (isEnter) {
            ret = CameraCommands.setMode(device, 3);
            settingRouter.loadingSettingItems(device);
        } else {
            ret = CameraCommands.setMode(device, CameraCommands.curCaptureOrRecordMode);
        }
        if (ret.isSuccess() && (!isEnter)) {
            cmdSender.getMediaRecordStatus(device);
        }
        return ret;
    }

    /**
     * No upload URL is provided for this device type.
     */
    @Override
    public String getUploadUrl(Device device, int type) {
        return null;
    }

    /**
     * The remote file name itself serves as the playback URL.
     */
    @Override
    public String getPlayBackFileUrl(TransportInfo transportInfo, RemoteFile info) {
        return info.name;
    }

    @Override
    public boolean downloadFileThumbnail(Device device, RemoteFile file) {
        ApiResponse response = CameraCommands.getFileThumb(file.index);
        return response.isSuccess();
    }

    /**
     * Base info is fetched only while the preview URL is empty. The field is read again
     * afterwards, so the result may still be empty if that request did not fill it.
     */
    @Override
    public String queryPreviewUrl(Device device) {
        if (StringUtils.isEmpty(device.streamLiveUrl)) {
            cmdSender.getDeviceBaseinfo(device);
        }
        return device.streamLiveUrl;
    }

    @Override
    public ApiResponse restoreFactorySettings(Device device) {
        return cmdSender.setDeviceReset(device);
    }

    /**
     * The clock is set before base info is requested.
     */
    @Override
    public int initDevceBaseInfo(Device device) {
        cmdSender.setDeviceDatetime(device);
        cmdSender.getDeviceBaseinfo(device);
        return 0;
    }

    /**
     * Any nonzero shtSound is refused with code -1, so only silent capture (0) reaches the camera.
     */
    @Override
    public ApiResponse takePhoto(Device device, int shtSound) {
        if (shtSound != 0) {
            return new ApiResponse(-1);
        }
        return CameraCommands.capturePhoto();
    }

    /**
     * mapMediaMode swaps 0 and 1 and passes other values through, e.g. mode 0 is sent as 1.
     */
    @Override
    public ApiResponse setMediaWorkMode(Device device, int mode) {
        return CameraCommands.setMode(device, GoPlusUtils.mapMediaMode(mode, true));
    }

    /**
     * Returns silently if the device or file is null; otherwise aborts the transfer and reports a
     * stop with a null first argument.
     */
    @Override
    public void interruptDownload(Device device, RemoteFile info, DownloadListener downloadListener) {
        if (device == null || info == null) {
            return;
        }
        CameraCommands.abortTransfer(info.index);
        downloadListener.onStopped(null, info.getDownloadDestPath());
    }

    /**
     * Returns a default response without querying the device.
     */
    @Override
    public ApiResponse queryMicStatus(Device device) {
        return new ApiResponse();
    }

    /**
     * Waits while downStatus is 2, checking once per second for up to 5 s: 5000 ms drops to 0
     * after five sleeps. If the status is not 2 at the first check, it returns at once. A timeout
     * is reported only when the status is still 2 at the end.
     */
    @Override
    public void downloadImage(Device device, RemoteFile info, DownloadListener downloadListener) {
        int waitTime = 5000;
        downloadListener.onStart(info.fileSize);
        PlaybackHandler.downloadListener = downloadListener;
        CameraCommands.requestFileRawData(info.index);
        while (info.downStatus == 2 && waitTime > 0) {
            ThreadUtils.sleep(1000);
            waitTime -= 1000;
        }
        if (waitTime <= 0 && info.downStatus == 2) {
            downloadListener.onDownError(new CodedException("time out."), "");
        }
    }

    /**
     * Same flow as downloadImage, but with a 60 s limit, i.e. up to 60 one-second checks.
     */
    @Override
    public void downloadVideo(Device device, RemoteFile info, DownloadListener downloadListener) {
        int waitTime = 60000;
        downloadListener.onStart(info.fileSize);
        PlaybackHandler.downloadListener = downloadListener;
        CameraCommands.requestFileRawData(info.index);
        while (info.downStatus == 2 && waitTime > 0) {
            ThreadUtils.sleep(1000);
            waitTime -= 1000;
        }
        if (waitTime <= 0 && info.downStatus == 2) {
            downloadListener.onDownError(new CodedException("time out."), "");
        }
    }

    @Override
    public ApiResponse handleDeviceRemoteFileList(Device device) {
        return CameraCommands.getFileList();
    }
}
