/*
 * Routes camera operations for one device family to its device API, file transport and UDP
 * channel. Connection setup queries capability, base info, battery and model;
 * getDevInfosWhenConnected then leaves the setting and playback screens, starts recording,
 * resolves the RTSP preview URL and may start a UDP listener. Downloads go through the device's
 * file transport layer; videos and tracks then fetch a GPS text file from the card, validate or
 * parse it and announce it on the EventBus. Camera switching cycles through online cameras and
 * keeps camNumIndex, which queryPreviewUrl relies on, in step. The UI-switch methods pause or
 * resume the UDP handler and clear the live GPS point list.
 */
package app.camera.mstar;

import org.greenrobot.eventbus.EventBus;
import android.content.Context;
import android.graphics.Bitmap;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.album.handler.GpsDataPhraseHandler;
import com.dalterex.app.core.modules.album.handler.parser.OuliSpGpsParser;
import com.dalterex.app.core.modules.album.model.DayVTrack;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.model.VBaseFile;
import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.AbsDeviceRouter;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.transport.model.ApiResponse;
import com.dalterex.libs.transport.model.TransportInfo;

import app.album.filelist.RemoteFileListLoader;
import app.api.ApiCaller;
import app.bytes.Logger;
import app.util.StringUtils;
import app.detect.DeviceCapabilities;
import app.detect.SocConstants;
import download.DownloadListener;
import app.error.ClientException;
import app.location.FixFilter;
import app.mode.OemUtils;
import app.udp.UdpSocketHandler;
import app.util.ImageUtils;

import java.io.File;
import java.util.List;

/**
 * Device router for MStar devices.
 */
public class MStarDeviceRouter extends AbsDeviceRouter {

    public int pendingTasks = 0;
    public int retryCount = 0;
    public int progressPercent = 0;
    public int downloadedCount = 0;
    public int errorCount = 0;
    public int totalCount = 0;
    public int lastResult = 0;
    public int flags = 0;
    /**
     * Created on first use by fetchTrackGps and then reused for every later track handled by this
     * router.
     */
    public OuliSpGpsParser gpsParser = null;
    /**
     * One loader serves both the initial list fetch and paged loading; both entry points are
     * synchronized on this router, so they never run on it at once.
     */
    public RemoteFileListLoader fileListHandler;

    public MStarDeviceRouter(Context context) {
        super(context);
        // Installs this family's setting router into the inherited field; getDevInfosWhenConnected
        // later starts its asynchronous setting load.
        settingRouter = new MStarSettingRouter(context);
        fileListHandler = new RemoteFileListLoader();
    }

    /**
     * Fetches the GPS track file of a video from the device; when allowed, falls back to the
     * base router's track download.
     */
    public final boolean fetchTrackGps(Device device, RemoteVideo li, VTrack track, boolean allowDownload) {
        // Devices without GPS support get false at once, and so do devices with neither HTTP GPS
        // parsing nor track files (see the final return).
        if (!DeviceCapabilities.supportsGps(device)) {
            return false;
        }

        String gpsSvrFile = "";
        if (DeviceCapabilities.supportsHttpGpsParse(device) || DeviceCapabilities.supportsTrackFile(device)) {
            if (track instanceof DayVTrack) {
                ((DayVTrack) track).deleteDayFile();
                boolean isLocalExist = ((DayVTrack) track).isLocalDayGpsFileNameExist();
                if (!isLocalExist) {
                    try {
                        // Tries the day file name under /SD/GPS/ first and, only if nothing landed
                        // locally, the alternate remote name into the same local path; a transport
                        // exception skips the second try and is only logged.
                        device.getTransportLayer(Device.FILE_TP).downloadFile("/SD/GPS/"
                                + ((DayVTrack) track).dayGpsFileName, new File(((DayVTrack) track).localDayGpsFilePath), null, true);
                        if (!((DayVTrack) track).isLocalDayGpsFileNameExist()) {
                            device.getTransportLayer(Device.FILE_TP).downloadFile("/SD/GPS/"
                                    + ((DayVTrack) track).getRemoteName2(), new File(((DayVTrack) track).localDayGpsFilePath), null, true);
                        }
                    } catch (Exception e) {
                        Logger.error("MStarDeviceRouter", e);
                    }
                }
                // A DayVTrack returns here whether or not the file arrived or parsed; the event is
                // posted only when parsing succeeds.
                if (((DayVTrack) track).isLocalDayGpsFileNameExist()) {
                    if (((DayVTrack) track).parseVideoGpsFile()) {
                        EventBus.getDefault().post(new AlbumEBusMsg(
                                197636, track));
                    }
                    return track.exist();
                }
                return track.exist();
            }

            // A track already on disk is reported without contacting the device.
            if (track.exist()) {
                return true;
            }

            // Selected app modes and devices with a matching sp value parse the GPS data through
            // the lazily created OuliSpGpsParser instead of downloading a track file.
            if (OemUtils.isAppMode(AppMode.mufuvideo, AppMode.gomoto)
                    || "OULI".equalsIgnoreCase(device.sp)) {
                if (track.exist()) {
                    return true;
                }
                Logger.w("MStarDeviceRouter", "use OuliSpGpsParser to parser.");
                if (gpsParser == null) {
                    gpsParser = new OuliSpGpsParser();
                }
                if (gpsParser.phraseHttpTxt(device, track)) {
                    EventBus.getDefault().post(new AlbumEBusMsg(
                            197636, track));
                }
            } else {
                try {
                    // When only supportsHttpGpsParse holds, nothing is downloaded here and a missing track
                    // goes to the fallback below.
                    if (DeviceCapabilities.supportsTrackFile(device)) {
                        // The server path defaults to the fixed fragment plus the track name; a
                        // non-empty gpsPath from the video listing overrides it.
                        gpsSvrFile = SocConstants.VII_TRACK_TXT_PATH_FRAGMENT + track.name;
                        if (!StringUtils.isEmpty(li.gpsPath)) {
                            gpsSvrFile = li.gpsPath;
                            Logger.w("MStarDeviceRouter", "remote gps path:" + gpsSvrFile);
                        }
                        device.getTransportLayer(Device.FILE_TP).downloadFile(
                                gpsSvrFile, new File(track.localUrl), null, true);
                    }
                } catch (Exception e) {
                    Logger.error("MStarDeviceRouter", e);
                }
                if (track.exist()) {
                    // A downloaded file that fails validation is deleted, so it is not kept as a
                    // track.
                    if (GpsDataPhraseHandler.isGpsTxtValid(track.localUrl)) {
                        EventBus.getDefault().post(new AlbumEBusMsg(
                                197636, track));
                    } else {
                        Logger.w("MStarDeviceRouter", "check gps txt is invalid. delete:" + track.localUrl);
                        track.delete();
                    }
                } else {
                    if (allowDownload) {
                        // Calls the base implementation directly, because calling this class's
                        // downloadTrack would re-enter fetchTrackGps.
                        return super.downloadTrack(device, li, track);
                    }
                }
            }

            return track.exist();
        }
        return false;
    }

    @Override
    public boolean downloadTrack(Device device, RemoteVideo li, VTrack track) {
        // This entry point always allows the base-router fallback; downloadVideo calls
        // fetchTrackGps with it disabled instead.
        return fetchTrackGps(device, li, track, true);
    }

    @Override
    public boolean downloadFileThumbnail(Device device, RemoteFile rf) {
        return MStarUtils.downloadThumbnail(device, rf);
    }

    @Override
    public int switchCamera(Device device) {
        // The next index wraps around the option count: index 2 of 3 options gives 0, and an unset
        // index of -1 gives 0. An empty option array would divide by zero.
        int camNumIndex = (device.params.camNumIndex + 1) % device.params.camNumOptions.length;
        ApiResponse rs;
        // Camera count and presence are re-queried before the online flags are read, unless the
        // step wrapped to index 0.
        if (camNumIndex != 0) {
            ApiCaller.query(device, AbsApi.Media_Play_GetCameraNum);
            ApiCaller.query(device, AbsApi.Media_Play_GetCameraPresentInfo);
        }
        if (device.params.camOnlineOptions != null) {
            // Skips offline cameras: with flags {true, false, true} and a next index of 1, the
            // loop settles on 2.
            while (true) {
                if (!device.params.camOnlineOptions[camNumIndex]) {
                    camNumIndex = (camNumIndex + 1) % device.params.camNumOptions.length;
                } else {
                    break;
                }
            }
        }
        // Landing back on the current camera sends nothing and returns 8200 instead of an API
        // code.
        if (camNumIndex == device.params.camNumIndex) {
            return 8200;
        }
        rs = ApiCaller.invoke(device, AbsApi.Media_Play_SwitchCamera,
                device.params.camNumOptions[camNumIndex]);
        // Index and history are updated even when the switch response reports an error.
        device.params.camNumIndex = camNumIndex;
        device.params.camNumHistoryIndex = device.params.camNumIndex;

        return rs.code;
    }

    @Override
    public String queryPreviewUrl(Device device) {
        // With a chosen camera and at least two preview entries, the URL is rebuilt on every call
        // from the entry at camNumIndex; an entry of 2 gives the path /liveRTSP/av2.
        if (-1 != device.params.camNumIndex && device.params.camPreviewParams != null
                && device.params.camPreviewParams.length >= 2) {
            device.streamLiveUrl = "rtsp://" + device.ipAddrStr
                    + "/liveRTSP/av" + device.params.camPreviewParams[device.params.camNumIndex];
        } else {
            // Otherwise an already set URL is kept. Defaults are computed only when it is empty:
            // av4 as the base, streamType overriding it, then a per-model or per-app-mode path
            // overriding both.
            if (StringUtils.isEmpty(device.streamLiveUrl)) {
                device.streamLiveUrl = "rtsp://" + device.ipAddrStr + "/liveRTSP/av4";
                if (!StringUtils.isEmpty(device.streamType)) {
                    device.streamLiveUrl  = String.format("rtsp://%s/liveRTSP/%s", device.ipAddrStr,
                            device.streamType);
                }
                if ("H2980II".equalsIgnoreCase(device.getModel())) {
                    device.streamLiveUrl  = "rtsp://" + device.ipAddrStr + "/liveRTSP/v1";
                }else if (DalterexSDK.appMode == AppMode.hpmizhi) {
                    String bleModel = device.getModel();
                    // Matched by substring against the pipe-joined list after lowercasing the
                    // model.
                    if (!StringUtils.isEmpty(bleModel)
                            && ("f970x|f970w|f986x|f986w|f990x|f990w|f980x|f965w|").contains(bleModel.toLowerCase())) {
                        device.streamLiveUrl = "rtsp://" + device.ipAddrStr
                                + "/liveRTSP/v3";
                    }
                }
            }
        }
        return device.streamLiveUrl;
    }

    @Override
    public synchronized ApiResponse handleDeviceRemoteFileList(Device device) {
         return fileListHandler.fetchFileList(device);
    }

    @Override
    public synchronized List<RemoteFile> handleDeviceRemoteFileMoreList(Device device, int offset) {
        return fileListHandler.getFileList(device, offset);
    }

    @Override
    public ApiResponse queryMicStatus(Device device) {
        return null;
    }

    @Override
    public ApiResponse takePhoto(Device device, int camIdx) {
        ApiResponse rsp = ApiCaller.invoke(device, AbsApi.Media_Snapshot_TakePhotoByLive, null);
        // Refresh the preview url after a successful snapshot.
        if (rsp.code == 0) {
            queryPreviewUrl(device);
        }
        return rsp;
    }

    @Override
    public ApiResponse doUpdateAfterSendPackage(Device device, int path) {
        // Path 1 sends the update command through cmdSender; every other path value falls back to
        // the base router.
        if (path == 1) {
            return cmdSender.sendUpateCmd(device);
        }
        return super.doUpdateAfterSendPackage(device, path);
    }

    @Override
    public void downloadImage(Device device, RemoteFile remoteFile, DownloadListener downloadListener) throws ClientException {
        // Checked before downloading; a thumbnail is made from the downloaded image only when no
        // large thumbnail existed.
        boolean bigThumbExist = remoteFile.isSomeThumbnailBigExists();
        File localFile = new File(remoteFile.getDownloadDestPath());
        device.getTransportLayer(Device.FILE_TP).downloadFile(remoteFile.remoteUrl, localFile, downloadListener, true);
        if (!bigThumbExist && localFile.exists()) {
            // Decodes at the thumbnail size; a null bitmap means no thumbnail is saved and no
            // event is posted.
            Bitmap retBitmap = ImageUtils.decodeScaledBitmap(localFile.getAbsolutePath(),
                    VBaseFile.THUMB_WIDTH, VBaseFile.THUMB_HEIGHT);
            if (retBitmap != null) {
                ImageUtils.saveBitmapToFile(retBitmap, remoteFile.getThumbnailLocalPath());
                EventBus.getDefault().post(new AlbumEBusMsg(
                        197635, remoteFile));
            }
        }

    }

    @Override
    public void downloadVideo(Device device, RemoteFile remoteFile, DownloadListener downloadListener) throws ClientException {
        // Downloads to the destination path with _tmp.mp4 appended; GPS is fetched afterwards only
        // when the file counts as downloaded.
        File localFile = new File(remoteFile.getDownloadDestPath() + "_tmp.mp4");
        device.getTransportLayer(Device.FILE_TP).downloadFile(remoteFile.remoteUrl, localFile, downloadListener, true);
        if (remoteFile.isDownloaded()) {
            // Requires the remote file to be a RemoteVideo at this point, otherwise the cast
            // throws ClassCastException.
            RemoteVideo remoteVideo = (RemoteVideo) remoteFile;
            // The track spans start to start plus duration, so a start of 1000 with a duration of
            // 60000 ends at 61000; it is fetched without the base fallback.
            long endTime = remoteVideo.startTime + remoteVideo.duration;
            VTrack vtrack = VTrack.newVTrack(device, remoteVideo.remoteUrl, remoteVideo.startTime, endTime);
            fetchTrackGps(device, remoteVideo, vtrack, false);
        }
    }

    @Override
    public int initDevceBaseInfo(Device device) {
        // Capability and base info are read first; the time sync, battery and model queries
        // follow, and the result is 0 whatever they report.
        ApiCaller.query(device, AbsApi.Basic_Device_GetCapability);
        ApiCaller.query(device, AbsApi.Basic_Device_GetBaseinfo);

        // 同步手机的时间
        if (device.params.phoneSyncDateSwitch != 0) {
            cmdSender.setDeviceDatetime(device);
        }
        ApiCaller.query(device, AbsApi.DEV_GET_BATTERY_STATUS);
        ApiCaller.query(device, AbsApi.DEV_GET_BATTERY2_STATUS);
        ApiCaller.query(device, AbsApi.Basic_GetModel);
        return 0;
    }

    @Override
    public int getDevInfosWhenConnected(Device device) {
        // Both screens are left first (false), which also resumes an existing UDP handler and
        // clears live GPS points. Then recording status is read, and recording is started if it is
        // off.
        intoSettingUi(device, false);
        intoPlaybackUi(device, false);
        cmdSender.getMediaRecordStatus(device);
        if (!device.recordInfo.isStarted) {
            cmdSender.setMediaRecordStatus(device, true);
        }
        device.lastAccessDate = System.currentTimeMillis();
        device.status.isConnected = true;
        // Posted once right after the device is marked connected, and again at the end after the
        // preview URL and UDP listener are set up.
        EventBus.getDefault().post(new CameraEBusMsg<>(4214801, device));
        ApiCaller.query(device, AbsApi.DEV_GET_VERSION);
        // Query the SD card state a second time if the first query fails
        if (!cmdSender.sdcardPresentQuery(device).isSuccess()) {
            cmdSender.sdcardPresentQuery(device);
        }
        // An unset camera index of -1 becomes 0, so queryPreviewUrl below can take the per-camera
        // branch.
        if (device.params.camNumIndex == -1) {
            device.params.camNumIndex = 0;
        }
        ApiCaller.query(device, AbsApi.Media_Play_GetCameraNum);
        ApiCaller.query(device, AbsApi.Media_Play_GetCameraPresentInfo);
        settingRouter.asynLoadingSetting(device);
        devDao.save(device);
        queryPreviewUrl(device);
        // Only these app modes open the UDP listener on port 49142, feeding MstarUdpDataHandler;
        // the UI-switch methods test whether this handler is present.
        if (OemUtils.isAppMode(AppMode.mufuvideo, AppMode.gomotoplus, AppMode.gomoto)) {
            udpSocketHandler = new UdpSocketHandler();
            udpSocketHandler.start(49142, new MstarUdpDataHandler(device));
        }
        EventBus.getDefault().post(new CameraEBusMsg<>(4214801, device));
        return 0;
    }

    @Override
    public String getUploadFilename(Device device, int fwType) {
        return null;
    }

    @Override
    public String getUploadUrl(Device device, int fwType) {
        // The firmware upload target is the FWupload.cgi script on the device's IP, whatever
        // fwType is.
        return String.format("http://%s/cgi-bin/FWupload.cgi", device.ipAddrStr);
    }

    @Override
    public ApiResponse intoSettingUi(Device device, boolean bChargeMode) {
        // Outside charge mode, an active UDP handler means the live GPS point list is cleared;
        // charge mode instead stops recording before the setting command carries the flag.
        if (udpSocketHandler != null && !bChargeMode) {
            FixFilter.liveCheckGpsPointList.clear();
        }
        if(bChargeMode) {
            cmdSender.setMediaRecordStatus(device, false);
        }
        return ApiCaller.invoke(device, AbsApi.UI_Into_Setting, bChargeMode);
    }

    @Override
    public ApiResponse intoPlaybackUi(Device device, boolean isPlayback) {
        // Entering playback pauses UDP data; leaving playback resumes it and clears the live GPS
        // points.
        if (udpSocketHandler != null) {
            if (isPlayback) {
                udpSocketHandler.pause();
            } else {
                udpSocketHandler.resume();
                FixFilter.liveCheckGpsPointList.clear();
            }
        }
        return super.intoPlaybackUi(device, isPlayback);
    }

    @Override
    public ApiResponse restoreFactorySettings(Device device) {
        // The reset is sent only after recording has been stopped successfully.
        ApiResponse ret = cmdSender.setMediaRecordStatus(device, false);
        if (ret.isSuccess()) {
            ret = cmdSender.setDeviceReset(device);
        }
        // The returned response carries the outcome of the last command sent.
        return ret;
    }

    @Override
    public int connectDev(Device device, int connType, boolean bCharge) {
        // connType and bCharge are ignored, and 0 is returned whatever the queries report.
        initDevceBaseInfo(device);
        return 0;
    }

    @Override
    public String getPlayBackFileUrl(TransportInfo transport, RemoteFile rfile) {
        return transport.protocol + "://" + transport.host
                + ":" + transport.port + rfile.remoteUrl;
    }

    @Override
    public boolean deleteRemoteFile(Device device, RemoteFile rFile) {
        // Returns only the success flag; the response code is discarded.
        return ApiCaller.invoke(device, AbsApi.Album_Event_DeleteFile,
                rFile).isSuccess();
    }
}
