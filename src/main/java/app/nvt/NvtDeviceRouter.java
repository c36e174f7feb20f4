/*
 * Device router for NVT cameras, built on ApiCaller and the inherited cmdSender. It wires in its
 * own setting router and mail socket handler and implements connect, state sync, photo capture,
 * camera switching and remote file download. Connect logs in, reads base info, sets the clock and
 * starts the live preview. Afterwards onConnected marks the device connected, syncs SD card,
 * parameters, GPS and record state, may start recording, and resolves the preview URL. Download
 * paths use a fixed path fragment plus the file name when the remote file carries no URL.
 */
package app.nvt;

import android.content.Context;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.AbsDeviceRouter;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.libs.transport.model.ApiResponse;
import com.dalterex.libs.transport.model.XmlResponse;
import com.dalterex.libs.transport.model.TransportInfo;
import com.dalterex.app.core.modules.camera.model.DeviceStatus;

import app.api.ApiCaller;
import app.bytes.Logger;
import app.bytes.ThreadUtils;
import app.detect.SocConstants;
import app.detect.SocUtils;
import download.DownloadListener;
import org.greenrobot.eventbus.EventBus;
import app.error.ClientException;
import app.util.StringUtils;

import java.io.File;

/**
 *<ul>
 *NVT 设备管理类
 *</ul>
 */

public class NvtDeviceRouter extends AbsDeviceRouter
{
	private static String TAG = "NvtDeviceRouter";
	
	/**
	 * Fills the inherited settingRouter and shakeHandler fields with the NVT implementations;
	 * syncDeviceState relies on settingRouter being set here.
	 */
	public NvtDeviceRouter(Context context) {
		super(context);
		settingRouter = new NvtSettingRouter(context);
		shakeHandler = new NvtMailSocketHandler();
	}

	@Override
	public int initDevceBaseInfo(Device device){
		// uCode is cleared first so a stale error code does not survive; on failure it is set
		// again before returning.
		device.uCode = 0;
		cmdSender.logout(device);

		ApiResponse response = ApiCaller.send(device, AbsApi.Basic_GetModel);

		// The model and MAC responses are overwritten, so only the version query's code decides
		// whether base info failed.
		response = ApiCaller.send(device, AbsApi.Basic_Device_GetMac);
		response = ApiCaller.send(device, AbsApi.DEV_GET_VERSION);

		if(response.code != 0){
			Logger.warn(TAG, "get device:" + device.deviceName + " base info failed.");
			device.uCode = 131331;
			return response.code;
		}

		//电池的电量，充电状态
		ApiCaller.send(device, AbsApi.DEV_GET_BATTERY_STATUS);
		ApiCaller.send(device, AbsApi.DEV_GET_BATTERY_VALUE);
		// 设置设备时间
		cmdSender.setDeviceDatetime(device);

		// The battery and time calls are not checked; success is reported as soon as the version
		// query succeeds.
		return 0;
	}

	/**
	 * 连接设备
	 * @param device 具体设备
	 * @param autoLevel 连接成功后身份级别
	 */
	@Override
	public int connectDev(Device device, int autoLevel, boolean isIndicateDevice) {
		//设置连接成功后，身份级别
		device.loginLevel = autoLevel;

		device.uCode = 0;

		//查看设备是否支持该指令
		ApiCaller.send(device, AbsApi.Basic_Device_GetSupportCmd);

		ApiResponse response = null;
		// The login code is the method's result; base info is read only when it is 0, otherwise
		// uCode is set and a failure event is posted.
		response = cmdSender.logon(device);
		int  loginRst = response.code;

		if (loginRst == 0) {
			initDevceBaseInfo(device);

		}else{
			Logger.error(TAG, "auth falied.");
			device.uCode = 131332;
			EventBus.getDefault().post(new
					CameraEBusMsg(262148, device));
		}
		// Media work mode 1 is set unless sp matches one specific value, ignoring case; this step
		// and the live preview run whether or not login succeeded.
		String sp = device.getSp();
		if (StringUtils.isEmpty(sp) || !"YOUQING".equalsIgnoreCase(sp)) {
			setMediaWorkMode(device, 1);
		}

		cmdSender.startPreviewLive(device, true);

		return loginRst;
	}

	@Override
	public String queryPreviewUrl(Device device){
		//获取预览流的url
		if(StringUtils.isEmpty(device.streamLiveUrl)){
			// This query is expected to fill device.streamLiveUrl; if it is still empty, a default
			// RTSP path on the device IP is returned instead.
			ApiCaller.send(device, AbsApi.Media_Video_GetStreamUrl);
			if(StringUtils.isEmpty(device.streamLiveUrl)){
				return "rtsp://" + device.ipAddrStr + "/xxxx.mov";
			}
		}
		return device.streamLiveUrl;
	}

	@Override
	public ApiResponse takePhoto(Device device, int cameraNum) {
		// Returns null rather than a response when the SD card is not ready or recording cannot be
		// started, so callers must handle null.
		if(!device.status.isSDCardOk()){
			return null;
		}

		ApiResponse res = null;
		boolean resort = false;
		// Capture needs recording running: if it is stopped, recording is started, resort marks
		// that it must be stopped again afterwards, and a 2.5 s wait lets it start.
		if(!device.recordInfo.isStarted){
			ApiResponse apiResponse = cmdSender.setMediaRecordStatus(device, true);
			if (apiResponse.code != 0) {
				return null;
			}
			resort = true;
			ThreadUtils.sleep(2500);
		}
		res = ApiCaller.send(device, AbsApi.Media_Snapshot_TakePhotoByLiveSimple);
		// 仅在拍照前已经在录像时才按 busy 处理
		boolean isbusy = !resort && -13 == res.code;
		if(isbusy){
			//录像中拍照返回 busy 时，停止录像后重新启动录像再拍
			cmdSender.setMediaRecordStatus(device, resort = false);
			ThreadUtils.sleep(1000);
			cmdSender.setMediaRecordStatus(device, true);
			ThreadUtils.sleep(1000);
			res = ApiCaller.send(device, AbsApi.Media_Snapshot_TakePhotoByLiveSimple);
		}else{
			if(!res.isSuccess()){
				//拍照失败时重试一次
				ThreadUtils.sleep(1000);
				res = ApiCaller.send(device, AbsApi.Media_Snapshot_TakePhotoByLiveSimple);
			}
		}
		// Recording is stopped again only when this call started it, and the stop event is posted
		// only if the stop succeeds.
		if(resort){
			ThreadUtils.sleep(1000);
			if(device.recordInfo.isStarted)
				if(cmdSender.setMediaRecordStatus(device, false).isSuccess())
					EventBus.getDefault().post(new CameraEBusMsg(264449, false));
		}

		return res;
	}

	@Override
	public int switchCamera(Device device) {
		DeviceParamInfo paramInfo = device.params;
		// Cycles through camNumOptions, for example with 3 options and index 2 the next is (2+1)%3
		// = 0; the stored index advances only on success, and an empty options array makes the
		// modulo throw ArithmeticException.
		int cameraNumindex = (paramInfo.camNumIndex + 1) % paramInfo.camNumOptions.length;
		ApiResponse rst = ApiCaller.sendWithArg(device, AbsApi.Media_Play_SwitchCamera, paramInfo.camNumOptions[cameraNumindex]);
		int ret = rst.code;
		if (ret == 0) {
			paramInfo.camNumIndex = cameraNumindex;
		}
		return ret;
	}

	@Override
	public ApiResponse queryMicStatus(Device device) {
		// Mic status comes from the all-items settings query, whose response is returned as is.
		return ApiCaller.send(device, AbsApi.Config_All_Items_Value);
	}

	@Override
	public ApiResponse intoSettingUi(Device device, boolean isIn) {
		ApiResponse response;
		// Entering settings stops recording and the live preview; leaving saves all settings on
		// the device and restarts the preview, whose response is returned.
		if(isIn){
			cmdSender.setMediaRecordStatus(device, false);
			response = cmdSender.startPreviewLive(device, false);
		}else {
			ApiCaller.send(device, AbsApi.Config_All_Save_Value);
			response = cmdSender.startPreviewLive(device, true);
		}

		return response;
	}

	@Override
	public String getUploadUrl(Device device, int videoOrImage) {
		return device.updateUrlAction;
	}
	
	public final int onConnected(Device device){
		// Listeners receive the same connection event twice: once before the sync and once after
		// the sync and the last-login update.
		device.lastAccessDate = System.currentTimeMillis();
		device.status.isConnected = true;
		EventBus.getDefault().post(	new CameraEBusMsg(4214801, device)
		);

		syncDeviceState(device);

		devDao.updateLastLoginByBssid(device);
		EventBus.getDefault().post(	new CameraEBusMsg(4214801, device)
		);

		return 0;
	}

	/**
	 * 刷新设备状态
	 * @param device
	 */
	public final void refreshDeviceState(Device device, boolean GotData){
		// GotData is false when syncDeviceState's base-info read failed, so it is retried here;
		// the upload URL is refreshed in both cases.
		if(!GotData) {//没有重新取过值,重新检测一下.
			cmdSender.getDeviceBaseinfo(device);
		}
		cmdSender.getUpdateUploadUrl(device);
	}

	/**
	 * 同步设备状态
	 * @param device
	 */
	public final void syncDeviceState(Device device) {
		// SD card list and presence are read first; the base-info result is kept in GotData and
		// passed to refreshDeviceState.
		ApiCaller.send(device, AbsApi.Manage_Sdcard_List);

		ApiResponse responsesd = cmdSender.sdcardPresentQuery(device);
		if (responsesd.code != 0) {
			// 查询失败时重试一次
			cmdSender.sdcardPresentQuery(device);
		}

		ApiResponse response = cmdSender.getDeviceBaseinfo(device);
		boolean GotData = true;
		if (response.code != 0) {
			GotData = false;
		}
		ApiCaller.send(device, AbsApi.Media_Play_GetCameraNum);

		settingRouter.asynLoadingSetting(device);

		devDao.save(device);
		// 查询GPS状态
		cmdSender.gpsPresentQuery(device);
		// 获取录像状态
		cmdSender.getMediaRecordStatus(device);

		// 未在录像且 sdcardState 为 0 时开始录像
		if(!device.recordInfo.isStarted 
				&& device.status.sdcardState == DeviceStatus.SDCARD_INIT_OK)
			cmdSender.setMediaRecordStatus(device, true);
		// The preview URL is resolved after the record state is settled; then the upload URL, and
		// base info if needed, are refreshed.
		queryPreviewUrl(device);
		refreshDeviceState(device, GotData);
	}

	@Override
	public ApiResponse handleDeviceRemoteFileList(Device device) {
		//查看事件文件列表
		cmdSender.getDeviceBaseinfo(device);
		// Base info is refreshed before the event file list is requested, and only the list
		// response is returned.
		return ApiCaller.send(device, AbsApi.Album_Event_FileList);
	}

	@Override
	public boolean downloadFileThumbnail(Device device, RemoteFile remoteFile) {
		return NvtUtils.fetchThumbnail(device, remoteFile);
	}

	@Override
	public String getPlayBackFileUrl(TransportInfo transportInfo,
									 RemoteFile remoteFile) {
		String srcPath;
		// Without a remote URL the path is the video fragment plus the name; the URL joins
		// protocol, host, port and path with no separator between port and path.
		if (StringUtils.isEmpty(remoteFile.remoteUrl)) {
			srcPath = SocConstants.NVT_VIDEO_PATH_FRAGMENT + remoteFile.name;
		}else{
			srcPath = remoteFile.remoteUrl;
		}
		String url = transportInfo.protocol + "://"
				+  transportInfo.host + ":"
				+  transportInfo.port + srcPath;


		return url;
	}

	@Override
	public void downloadImage(Device device, RemoteFile remoteImage,
							  DownloadListener downloadListener) throws ClientException {

		String srcPath;
		if (StringUtils.isEmpty(remoteImage.remoteUrl)) {
			srcPath = SocConstants.NVT_IMG_PATH_FRAGMENT + remoteImage.name;
		}else{
			srcPath = remoteImage.remoteUrl;
		}

		File destFile = new File(remoteImage.getDownloadDestPath());
		device.getTransportLayer(Device.FILE_TP).downloadFile(srcPath, destFile,downloadListener, true);
		// 未传入监听时登记本地文件
		if(downloadListener == null){
			// With no listener the download is treated as finished here: the local file is
			// registered and downStatus is set to 4.
			remoteImage.localFile = DalterexSDK.getModule(AlbumService.class).localResService.newFileDownload(remoteImage);
			remoteImage.downStatus = 4;
		}

		//delete the original file 
		if(remoteImage.mediaType == 1 && SocUtils.isNotRobotMode()){
			//图片下载后从TF卡删除
			deleteRemoteFile(device, remoteImage);
		}
	}

	@Override
	public void downloadVideo(Device device, final RemoteFile remoteVideo,
			DownloadListener downloadListener) throws ClientException {
		String srcPath;
		if (StringUtils.isEmpty(remoteVideo.remoteUrl)) {
			srcPath = SocConstants.NVT_VIDEO_PATH_FRAGMENT + remoteVideo.name;
		}else{
			srcPath = remoteVideo.remoteUrl;
		}
		// The track is fetched first; the video downloads to the destination path with _tmp.mp4
		// appended and gets its final name only if that file exists once downloadFile returns.
		downloadTrack(device,(RemoteVideo)remoteVideo, new VTrack(remoteVideo.name));
		File destFile = new File(remoteVideo.getDownloadDestPath() + "_tmp.mp4");
		device.getTransportLayer(Device.FILE_TP).downloadFile(srcPath, destFile, downloadListener, true);
		if(destFile.exists()){
			destFile.renameTo(new File(remoteVideo.getDownloadDestPath()));
		}
	}

	/**
	 * 恢复出厂设置
	 */
	@Override
	public ApiResponse restoreFactorySettings(Device device) {
		return cmdSender.setDeviceReset(device);
	}

	@Override
	public boolean deleteRemoteFile(Device device, RemoteFile remoteImage) {
		// True only when the delete command returns code 0; the RemoteFile itself is passed as the
		// argument.
		return ApiCaller.sendWithArg(device, AbsApi.Album_Event_DeleteFile, remoteImage).code == 0;
	}

	@Override
	public int getDevInfosWhenConnected(Device device) {
		return onConnected(device);
	}

    @Override
    public ApiResponse doUpdateAfterSendPackage(Device connectedDev, int updateFileType) {
        return super.doUpdateAfterSendPackage(connectedDev, updateFileType);
    }
}
