/*
 * Fits one camera family to the app's device-router contract. Connecting downloads a
 * device-description JSON over HTTP on port 8080, keeps the parsed config on the JieliManager
 * singleton, and hands the capability's command handlers to the command sender. The album code
 * downloads front and rear file-list JSON files, turns their entries into RemoteImage and
 * RemoteVideo objects, and passes the sorted lists to the album service. Delete, photo and mic
 * requests go through JieliManager.sendCommand. Preview URLs are derived from the config stored by
 * initDevceBaseInfo.
 */
package app.jieli;

import android.content.Context;

import androidx.collection.ArrayMap;

import app.bytes.FileUtils;
import app.bytes.Logger;
import app.bytes.NamedThread;
import app.util.StringUtils;
import app.bytes.TaskExecutor;
import app.detect.SocUtils;
import app.download.Downloader;
import app.error.ClientException;
import download.DownloadListener;
import app.menu.CommandEntry;
import app.protocol.CameraRequest;
import app.protocol.CameraResponse;
import app.protocol.DeviceDesc;
import app.protocol.PreviewInfo;
import app.api.ApiCaller;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteImage;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.core.modules.camera.AbsDeviceRouter;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.libs.transport.model.ApiResponse;
import com.dalterex.libs.transport.model.TransportInfo;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class JieLiDeviceRouter extends AbsDeviceRouter {
	public final String TAG = "JieLiDeviceRouter";
	public CameraService cameraService;
	/**
	 * Filled by initDevceBaseInfo from the capability's command handlers, and shared with
	 * cmdSender as its paramCache.
	 */
	public Map<String, CommandEntry> settingItems;
	public JieLiDevApiSender cmdSender;

	public JieLiDeviceRouter(Context context) {
		super(context);
		cameraService = DalterexSDK.getModule(CameraService.class);
		settingRouter = new DeviceSettingRouter(context);
		// The cast throws ClassCastException if the device manager holds a sender of another type.
		this.cmdSender = (JieLiDevApiSender) devMgr.cmdSender;
	}

	@Override
	public boolean deleteRemoteFile(Device dev, RemoteFile file) {
		final ArrayMap<String, String> params = new ArrayMap<>();
		// substring(1) strips the leading '/' that handleDeviceRemoteFileList puts on every path,
		// so "/DCIM/a.jpg" is sent as "DCIM/a.jpg". An empty remoteUrl makes substring throw.
		params.put("file0", file.remoteUrl.substring(1));
		params.put("path_0", file.remoteUrl.substring(1));
		return JieliManager.getInstance().sendCommand(CameraRequest.create("FILES_DELETE", params)).isSuccess();
	}

	@Override
	public boolean downloadFileThumbnail(final Device dev, final RemoteFile file)  {
		JieliManager.getInstance().remoteFile = file;
		return JieliUtils.prepareThumbnail(dev, file);
	}

	@Override
	public void downloadImage(Device dev, RemoteFile file, DownloadListener listener) throws ClientException  {
		File destFile = new File(file.getDownloadDestPath());
		// If the big-thumbnail copy fails, the file is downloaded from the device instead.
		if (file.isThumbnailBigExists()) {
			boolean copied = FileUtils.copyFile(file.thumbnailBigLocalPath, destFile.getAbsolutePath());
			if (copied) {
				if (listener != null) {
					listener.onFinish(destFile.getAbsolutePath());
				}else {
					// With no listener there is nobody to notify, so the copied file is registered
					// with the album service here instead.
					file.localFile = DalterexSDK.getModule(AlbumService.class)
							.localResService.newFileDownload(file);
					file.downStatus = 4;
				}
			} else {
				dev.getTransportLayer(Device.FILE_TP).downloadFile(file.remoteUrl, destFile, listener,true);
			}
		} else {
			dev.getTransportLayer(Device.FILE_TP).downloadFile(file.remoteUrl, destFile, listener,true);
		}
		// The remote copy is deleted only once a local file exists at the destination, and only
		// outside robot mode. This holds for both the copy path and the download path.
		if (destFile.exists()) {
			if (SocUtils.isNotRobotMode()){
				deleteRemoteFile(dev, file);
			}
		}
	}

	@Override
	public void downloadVideo(Device dev, RemoteFile file, DownloadListener listener) throws ClientException {
		// The transfer writes to a "_tmp.mp4" sibling, and the file takes the final name only if
		// that temporary file exists afterwards.
		File tmpdFile = new File(file.getDownloadDestPath() + "_tmp.mp4");
		dev.getTransportLayer(Device.FILE_TP).downloadFile(file.remoteUrl, tmpdFile, listener,true);
		if (tmpdFile.exists()) {
			tmpdFile.renameTo(new File(file.getDownloadDestPath()));
		}
	}

	@Override
	public int getDevInfosWhenConnected(Device dev) {
		dev.lastAccessDate = System.currentTimeMillis();
		dev.status.isConnected = true;
		// The same event is posted both before and after the record-status query, settings load
		// and login-time update, so listeners get the device again after these steps.
		EventBus.getDefault().post(new CameraEBusMsg<>(4214801, dev));
		cmdSender.getMediaRecordStatus(dev);
		settingRouter.asynLoadingSetting(dev);
		devDao.updateLastLoginByBssid(dev);
		EventBus.getDefault().post(new CameraEBusMsg<>(4214801, dev));
		return 0;
	}

	@Override
	public ApiResponse handleDeviceRemoteFileList(Device dev) {
		List<String> subPaths = new ArrayList<>();
		boolean hasFrontList = false;
		ArrayMap<String,String> params = new ArrayMap<>();
		// Both the front and the rear list requests reuse this map with type 1.
		params.put("type","1");
		final CameraResponse resp = JieliManager.getInstance().sendCommand(CameraRequest.create("FORWARD_MEDIA_FILES_LIST", params));
		if (resp.isSuccess()) {
			final String forwardFileListSubPath = (String) resp.info.getParams().get("path");
			if (!StringUtils.isEmpty(forwardFileListSubPath)) {
				subPaths.add(forwardFileListSubPath);
				hasFrontList = true;
			}
		}
		// The rear list is requested only with more than one camera. currentCamId starts at 1
		// when the front request yields no path, so the rear list keeps camera 1.
		boolean dualCam = dev.params.getCamCount(dev) > 1;
		if (dualCam) {
			final CameraResponse behindResp = JieliManager.getInstance().sendCommand(CameraRequest.create("BEHIND_MEDIA_FILES_LIST", params));
			if (behindResp.isSuccess()) {
				final String behindFileListSubPath = (String) behindResp.info.getParams().get("path");
				if (!StringUtils.isEmpty(behindFileListSubPath)) {
					subPaths.add(behindFileListSubPath);
				}
			}
		}
		// If neither request yields a path, nothing is downloaded and an empty ApiResponse is
		// returned.
		if (subPaths.size() > 0){
			List<RemoteFile> originFileList = new LinkedList<>();
			List<RemoteFile> rawImageList = new LinkedList<>();
			List<RemoteFile> rawUrgentFileList = new LinkedList<>();
			List<RemoteFile> deletedFiles = new ArrayList<>();
			int currentCamId = hasFrontList ? 0 : 1;
			for(String subPath : subPaths) {
				Downloader dloader = new Downloader();
				String fileUrl = "http://" + dev.ipAddrStr + ":" + 8080 + "/" + subPath;
				String localPath = StorageMgr.TEMP_CACHE_FILE_PATH + FileUtils.toCacheName(fileUrl);
				File tmpFile = new File(localPath);
				// A stale cache file is removed so that the exists check below reflects only this
				// download.
				if (tmpFile.exists()) tmpFile.delete();
				try {
					dloader.download(fileUrl, tmpFile, null, false);
					if (tmpFile.exists()) {
						// 读取json文件并解析成json对象
						String jsonText = JieliUtils.readFileText(tmpFile.getAbsolutePath());
						Logger.warn(TAG, tmpFile.getAbsolutePath()+"\n"+jsonText);
						SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
						JSONObject jsonObject = new JSONObject(jsonText);
						boolean bFullTime = false;
						JSONArray fileList = jsonObject.getJSONArray("file_list");
						for (int i = 0; i < fileList.length(); i++) {
							JSONObject obj = fileList.getJSONObject(i);
							// A missing y defaults to "1". Entries with y "0" are skipped, and
							// videos with y "2" go to the urgent list with makeType 1.
							String y = obj.optString("y", "1");
							String filePath = "/" + obj.optString("f" );
							// e is read as Unix seconds. A non-numeric e, s or d throws
							// NumberFormatException, which the catch below logs. That ends the
							// current list only; entries already collected are kept.
							long unixTimeStamp = Long.parseLong(obj.optString("e", "0"));
							String loctime = obj.optString("t", String.valueOf(unixTimeStamp));
							String filesize = obj.optString("s", "0");
							long s = Long.parseLong(filesize);
							int d = Integer.parseInt(obj.optString("d", "0"));
							if (!StringUtils.isEmpty(filePath) && !y.equals("0")) {
								// Until one entry's t string agrees with its e within an hour,
								// each t is parsed in the default time zone and compared with e.
								// For example, a gap of 1000 seconds keeps e and turns off later
								// checks, while a gap of 7200 seconds replaces e with the parsed
								// value.
								if (!bFullTime && obj.has("t") && StringUtils.isEmpty(loctime) == false) {
									// Use the local time string when the timestamp is off by an hour or more
									long uniTimStamp = sdf.parse(loctime).getTime() / 1000;
									if (Math.abs(uniTimStamp - unixTimeStamp) < 3600) {
										bFullTime = true;
									} else {
										unixTimeStamp = uniTimStamp;
									}
								}
								if (!FileUtils.isVideo(filePath)) {
									RemoteImage img = new RemoteImage();
									// createTime is in milliseconds, while startTime and endTime
									// stay in seconds, with endTime = startTime + d.
									img.createTime = unixTimeStamp * 1000;
									img.fileSize = s;
									// Names join a camera letter, the entry index and t. For
									// example, rear entry 3 becomes "R3C_<t>.<ext>".
									img.name = (currentCamId == 0 ? "F" : "R") + i + "C_" + loctime + "." + FileUtils.getExtension(filePath);
									img.remoteUrl = filePath;
									// Position is set only on double-camera devices: 1 for the
									// front list and 2 for the rear list.
									if (dev.isDoubleCam()) {
										img.postion = currentCamId == 0 ? 1 : 2;
									}
									rawImageList.add(img);
								} else {
									RemoteVideo vid = new RemoteVideo();
									vid.createTime = unixTimeStamp * 1000;
									vid.fileSize = s;
									vid.name = (currentCamId == 0 ? "F" : "R") + i + "C_" + loctime + "." + FileUtils.getExtension(filePath);
									vid.remoteUrl = filePath;
									vid.startTime = unixTimeStamp;
									vid.duration = d;
									vid.endTime = vid.startTime + vid.duration;
									if (dev.isDoubleCam()) {
										vid.postion = currentCamId == 0 ? 1 : 2;
									}
									if (y.equals("2")) {
										rawUrgentFileList.add(vid);
										vid.makeType = 1;
									} else {
										originFileList.add(vid);
									}
								}
							}
						}
					}
				} catch (Exception e) {
					Logger.error(TAG, e);
				}
				// The index is advanced even when a download or parse fails, so a rear list that
				// follows a failed front list is still tagged as the rear camera.
				currentCamId++;
			}
			// The album service is notified only if at least one list has entries. Each list is
			// sorted by RemoteFile's natural order, and deletedFiles is always passed empty.
			if (rawImageList.size() > 0 || originFileList.size() > 0 || rawUrgentFileList.size() > 0) {
				Collections.sort(rawImageList);
				Collections.sort(originFileList);
				Collections.sort(rawUrgentFileList);
				final AlbumService albumService = DalterexSDK.getModule(AlbumService.class);
				albumService.remoteResService.remoteFileListChanged(rawImageList, originFileList, rawUrgentFileList, deletedFiles);
			}
		}
		return new ApiResponse();
	}

	@Override
	public int initDevceBaseInfo(Device dev) {
		// 读取设备参数
		Downloader dloader = new Downloader();
		String fileUrl = "http://" + dev.ipAddrStr + ":" + 8080 + "/mnt/spiflash/res/dev_desc.txt";
		String localPath = StorageMgr.TEMP_CACHE_FILE_PATH + FileUtils.toCacheName(fileUrl);
		File tmpFile = new File(localPath);
		if (tmpFile.exists() && tmpFile.isFile()) {
			tmpFile.delete();
		}
		try {
			dloader.download(fileUrl, tmpFile, null, false);
			if (tmpFile.exists()) {
				final String jsonText = JieliUtils.readFileText(tmpFile.getAbsolutePath());
				// 构建RtsConfig
				final DeviceDesc config = JieliUtils.normalizeDeviceInfo(dev, JieliUtils.parseDeviceDesc(jsonText));
				JieliManager.getInstance().rtsConfig = config;
				// The device version is replaced and saved only when the cleaned value is
				// non-empty and differs from the current one, ignoring case.
				final String cleanVersion = SocUtils.cleanSsid(dev, config.getFirmwareVersion());
				if (!StringUtils.isEmpty(cleanVersion)) {
					if (!cleanVersion.equalsIgnoreCase(dev.version)) {
						dev.version = cleanVersion;
						cameraService.devDao.save(dev);
					}
				}
			}
		} catch (IOException e) {
			Logger.error(TAG, e);
		}
		// The capability's handlers are wired in whether or not the description download
		// succeeded.
		settingItems = CapabilityProvider.getCapability(dev).commandHandlers;
		cmdSender.paramCache = settingItems;
		cmdSender.setDeviceDatetime(dev);
		// -1 marks an unset camera index, which is reset to the first option.
		if (dev.params.camNumIndex == -1) {
			dev.params.camNumIndex = 0;
		}
		return 0;
	}

  @Override
	public ApiResponse intoSettingUi(Device dev, boolean into) {
		// 进入其他界面
		if (into) {
			// Entering settings stops recording first. On leaving, the record status is queried
			// again only if the UI call succeeded.
			cmdSender.setMediaRecordStatus(dev, false);
		}
		ApiResponse mr4gResp = ApiCaller.call(dev, AbsApi.UI_Into_Setting, into);
		if (mr4gResp.isSuccess()) {
			if (!into) {
				cmdSender.getMediaRecordStatus(dev);
			}
		}
		return mr4gResp;
	}

	@Override
	public String queryPreviewUrl(Device dev) {
		PreviewInfo cfg = JieliUtils.buildDeviceConfig(dev, JieliManager.getInstance().rtsConfig);
		// A pushed stream (payload type 1) plays from a loopback TCP relay instead of the camera's RTSP.
		if (cfg.payloadType == 1) {
			return "tcp://127.0.0.1:6789";
		}
		// 1080 lines and up select fhd and 720 selects hd; anything smaller falls back to sd.
		if (cfg.cameraIndex == 1) {
			if (cfg.height >= 1080) {
				return String.format("rtsp://%s:554/264_pcm_rt/XXX.fhd", dev.ipAddrStr);
			}else if (cfg.height >= 720) {
				return String.format("rtsp://%s:554/264_pcm_rt/XXX.hd", dev.ipAddrStr);
			}else {
				return String.format("rtsp://%s:554/264_pcm_rt/XXX.sd", dev.ipAddrStr);
			}
		}else {
			if (cfg.height >= 1080) {
				return String.format("rtsp://%s:554/264_pcm_rt/rear.fhd", dev.ipAddrStr);
			}else if (cfg.height >= 720) {
				return String.format("rtsp://%s:554/264_pcm_rt/rear.hd", dev.ipAddrStr);
			}else {
				return String.format("rtsp://%s:554/264_pcm_rt/rear.sd", dev.ipAddrStr);
			}
		}
	}

	@Override
	public int connectDev(Device dev, int reconnectCount, boolean checkDefaultLogin) {
		// reconnectCount and checkDefaultLogin are ignored, and 0 is always returned.
		initDevceBaseInfo(dev);
		return 0;
	}

	@Override
	public int switchCamera(final Device dev) {
		TaskExecutor.init();
		// The switch runs on a background task, so the returned code is the default of a new
		// ApiResponse, not the result of the switch.
		TaskExecutor.execute(new NamedThread("switchCamera") {
			@Override
			public void vrun() {
				if (dev.params.camNumOptions != null) {
					// The index wraps around the available options: with two options, index 1
					// becomes 0.
					dev.params.camNumIndex = (dev.params.camNumIndex + 1) % dev.params.camNumOptions.length;
				}
			}
		});
		return new ApiResponse().code;
	}

	@Override
	public String getUploadUrl(Device dev, int i) {
		return null;
	}

	@Override
	public String getPlayBackFileUrl(TransportInfo tInfo, RemoteFile file) {
		// Port 8080 is fixed, and remoteUrl already starts with '/', so no separator is added.
		String url = tInfo.protocol + "://" + tInfo.host + ":" + 8080 + file.remoteUrl;
		return url;
	}

	@Override
	public ApiResponse takePhoto(Device dev, int action) {
		final ArrayMap<String, String> params = new ArrayMap<>();
		// The photo command is sent with empty params, and action is not used.
		return JieliManager.getInstance().sendCommand(CameraRequest.create("PHOTO_CTRL", params));
	}

	@Override
	public ApiResponse queryMicStatus(Device dev) {
		return JieliManager.getInstance().sendCommand(CameraRequest.create("VIDEO_MIC"));
	}

	@Override
	public ApiResponse restoreFactorySettings(Device dev) {
		return cmdSender.setDeviceReset(dev);
	}
}
