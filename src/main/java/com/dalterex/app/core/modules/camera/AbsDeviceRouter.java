/*
 * Abstract base for one camera family's device router, which connects to the device, lists,
 * downloads and deletes its files, and switches its UI and work modes. The constructor takes the
 * DAO and command sender from the CameraService module, so that module must be registered before
 * any router is built. Subclasses implement the abstract device calls. The concrete methods give
 * defaults: an empty preview URL, HTTP port 80, an empty extra file page and a null upload
 * filename. They also hold shared flows for TS-to-MP4 conversion, playback URLs and fetching a GPS
 * track, which may download the file or parse it from the video.
 */
package com.dalterex.app.core.modules.camera;

import org.greenrobot.eventbus.EventBus;
import android.content.Context;

import app.udp.UdpSocketHandler;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.modules.album.handler.GpsDataPhraseHandler;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.album.service.LocalResService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.db.DeviceDaoPlus;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.AbsDevApiSender;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.libs.transport.model.ApiResponse;
import com.dalterex.libs.transport.model.TransportInfo;

import app.core.AppCore;
import app.detect.DeviceCapabilities;
import app.detect.ShakeHandler;
import app.detect.SocConstants;
import app.util.StringUtils;
import app.util.UrlUtils;
import app.bytes.Logger;
import app.error.ClientException;
import media.Mp4Converter;
import app.api.ApiCaller;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class AbsDeviceRouter {
    public static final String TAG = "AbsDeviceRouter";
    protected Context context;
    protected DeviceDaoPlus devDao;
    protected CameraService devMgr;
    protected AbsDevApiSender cmdSender;
    /**
     * Public so callers can reach the family's settings flow; the constructor never sets it, so a
     * subclass must.
     */
    public AbsDeviceSettingRouter settingRouter;
    public UdpSocketHandler udpSocketHandler;
    /**
     * The socket the family's camera pushes its events over, if it has one; opened after the
     * connect (shakeHandsDev) and stopped at the disconnect.
     */
    public ShakeHandler shakeHandler;

    public AbsDeviceRouter(Context context) {
        this.context = context;
        // devDao and cmdSender are shared with the CameraService module, not owned by the router.
        devMgr = DalterexSDK.getModule(CameraService.class);
        devDao = devMgr.devDao;
        cmdSender = devMgr.cmdSender;
    }

    /**
     * connect device
     * @param needConfirm if is preload, it's false,
     *                    else,it's true
     * @return
     */
    public abstract int connectDev(Device dev,
                                   int pwd,
                                   boolean needConfirm);

    /**
     * Does nothing for families that leave shakeHandler null; the end callback only logs the close
     * code.
     */
    public void shakeHandsDev(Device dev) {
        if (shakeHandler != null) {
            shakeHandler.start(dev, code -> Logger.info(TAG, "event socket of " + dev.ssid + " ended: " + code));
        }
    }

    public String queryPreviewUrl(Device dev) {
        return "";
    }

    public abstract ApiResponse queryMicStatus(Device dev);

    public int getHttpPort() {
        return 80;
    }

    /**
     * query the dev base info when connect success
     */
    public abstract int getDevInfosWhenConnected(Device dev);

    /**
     * device init
     */
    public abstract int initDevceBaseInfo(Device dev);

    /**
     * Converts only when the path ends in "ts" (any case) and conversion is enabled in config.
     * Success needs the converter to return 0 and the output file to exist. rfile is then
     * repointed to the MP4 and registered as a local video, and the TS source is deleted. On any
     * failure it returns false and rfile and the source stay untouched.
     */
    public boolean convertDownloadVideo(Device dev, String filePath, RemoteFile rfile) {
        if (filePath.toLowerCase().endsWith("ts")
            && AppCore.getInstance().configHelper.videoConvert.isEnabled()) {

            String convertFmp4 = rfile.getConvertSavedPath();
            int convertRs = Mp4Converter.convert(filePath,
                convertFmp4);
            if (convertRs == 0
                && UrlUtils.exists(convertFmp4)) {
                LocalResService localSaveFileService = ((AlbumService) DalterexSDK
                    .getModule("module_album")).localResService;
                rfile.downloadPath = convertFmp4;
                rfile.localFile = localSaveFileService
                    .newDownloadVideoTransf(rfile, new File(convertFmp4));
                localSaveFileService.deleteFile(filePath, 2);
                Logger.info(TAG,
                    "convert to mp4 success:" + rfile.localFile.getLocalUrl());
                return true;
            } else {
                Logger.error(TAG, "convert to mp4 failed:" + filePath);
            }
        }
        return false;
    }

    public abstract void downloadVideo(Device dev, RemoteFile rfile,
                                       download.DownloadListener l) throws ClientException;

    public String getPlayBackFileUrl(Device dev, TransportInfo trans
            , RemoteFile rfile) {
        String name = "/" + rfile.remoteUrl;
        if (rfile.remoteUrl.startsWith("/")) {
            name = rfile.remoteUrl;
        }
        return trans.protocol + "://" + trans.host + ":" + trans.port + name;
    }

    public abstract String getPlayBackFileUrl(TransportInfo trans, RemoteFile rfile);

    public abstract void downloadImage(Device dev, RemoteFile rfile, download.DownloadListener l) throws ClientException;

    /**
     * query remote files
     *
     * @return
     */
    public abstract ApiResponse handleDeviceRemoteFileList(Device dev);

    /**
     * Paging default: families without more-list support return an empty list, never null.
     */
    public List<RemoteFile> handleDeviceRemoteFileMoreList(Device dev, int fileIndex) {
        return new ArrayList<>();
    }

    /**
     * delete remote file
     *
     * @param rfile the file to delete
     * @return
     */
    public abstract boolean deleteRemoteFile(Device dev, RemoteFile rfile);

    public abstract boolean downloadFileThumbnail(Device dev, RemoteFile rfile);

    /**
     * Returns true only when a valid track file ends up on disk. An already present track returns
     * false, and no event is posted for it. Any exception is logged and also counts as false.
     */
    public boolean downloadTrack(Device dev, RemoteVideo remotefl, VTrack tracFl) {
        boolean rs = false;
        try {
            if (tracFl.exist()) return false;
            // The device needs GPS support plus either video-embedded GPS or separate track files;
            // otherwise nothing is fetched.
            if (DeviceCapabilities.supportsGps(dev)) {
                if (DeviceCapabilities.supportsVideoGps(dev)
                    || DeviceCapabilities.supportsTrackFile(dev)) {
                    if (DeviceCapabilities.supportsTrackFile(dev)) {
                        String path = SocConstants.VII_TRACK_TXT_PATH_FRAGMENT
                            + tracFl.name;
                        // A GPS path given by the device for this video overrides the default path
                        // built from the track name.
                        if (StringUtils.isNotEmpty(remotefl.gpsPath)) {
                            Logger.info(TAG, "remote gps path:" + remotefl.gpsPath);
                            path = remotefl.gpsPath;
                        }
                        dev.getTransportLayer(Device.FILE_TP).downloadFile(
                            path,
                            new File(tracFl.localUrl),
                            null,
                            true);

                    }
                    // The HTTP parse is a fallback, used only when the track-file download left no
                    // local file.
                    if (!tracFl.exist()
                        && DeviceCapabilities.supportsHttpGpsParse(dev)) {

                        GpsDataPhraseHandler handler = new GpsDataPhraseHandler();
                        // The URL is built from the device IP and getHttpPort(), inserting a slash
                        // when the video path lacks one.
                        String socPreUrl = "http://"
                            + dev.ipAddrStr + ":" + getHttpPort();
                        if (!tracFl.associaVideoUrl.startsWith("/")) {
                            socPreUrl += "/";
                        }
                        socPreUrl += tracFl.associaVideoUrl;
                        handler.phaserHttpVideoFile(dev, socPreUrl, tracFl.localUrl);
                    }

                    if (tracFl.exist()) {
                        // A track that fails validation is deleted so a later call will try again
                        // instead of keeping a corrupt file.
                        if (!GpsDataPhraseHandler.isGpsTxtValid(tracFl.localUrl)) {
                            rs = false;
                            Logger.info(TAG, "check gps txt is invalid. delete:" + tracFl.localUrl);
                            tracFl.delete();
                        } else {
                            rs = true;
                        }
                    }

                }
            }
        } catch (Exception e) {
            Logger.exception(TAG, e);
            rs = false;
        }
        if (rs) {
            // Tells album listeners that this track is now available; posted only on success.
            EventBus.getDefault().post(new AlbumEBusMsg(197636, tracFl));
        }
        return rs;
    }

    public void interruptDownload(Device dev, RemoteFile rfile,
                                  download.DownloadListener l) {

    }

    /**
     * enter playback ui
     */
    public ApiResponse intoPlaybackUi(Device dev, boolean isBlock) {
        // With non-blocking sends the record status is refreshed whatever the result;
        // intoSettingUi refreshes it only when the send succeeded.
        ApiResponse rs = ApiCaller.send(dev, AbsApi.UI_Into_Playback, isBlock);
        if (!isBlock) cmdSender.getMediaRecordStatus(dev);
        return rs;
    }

    public ApiResponse intoSettingUi(Device dev, boolean isBlock) {
        ApiResponse rs = ApiCaller.send(dev, AbsApi.UI_Into_Setting, isBlock);
        if (rs.isSuccess() && !isBlock) cmdSender.getMediaRecordStatus(dev);
        return rs;
    }

    public ApiResponse setMediaWorkMode(Device dev, int workMode) {
        // The family's sender switches it (the work mode goes as its decimal string). A family
        // whose commands hold no work mode, like JieLi whose sender answers so itself, serves its
        // files in any mode, so the switch succeeds.
        ApiResponse rs = cmdSender.setMediaWorkMode(dev, workMode);
        return rs.code == ApiCaller.ERROR_NOT_SUPPORTED ? new ApiResponse() : rs;
    }

    /**
     * switch camera
     */
    public abstract int switchCamera(Device dev);

    public abstract ApiResponse restoreFactorySettings(Device dev);

    public abstract ApiResponse takePhoto(Device dev, int actionWhenGetCmd);

    /**
     * do sth after send package
     * @param dev
     * @param apiId
     */
    public ApiResponse doUpdateAfterSendPackage(Device dev, int apiId) {
        // Default hook: a fresh default response with no device traffic.
        return new ApiResponse();
    }

    public String getUploadFilename(Device dev, int filePathType){
        return null;
    }

    public abstract String getUploadUrl(Device dev, int fileTypeId);

}
