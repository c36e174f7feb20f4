/*
 * Connects to and reads from one family of cameras. It logs in, then queries camera count, storage
 * and recording state, and builds RTSP preview and HTTP playback addresses from the device IP. It
 * lists media by downloading the camera's SQLite database over HTTP and reading its MediaFile
 * table. Results flow back through fields on the Device object and through EventBus messages, and
 * the parsed files reach the album service as four sorted lists. Commands go through the inherited
 * cmdSender and through ApiCaller, and setting loads go to the DeviceSettingRouter built in the
 * constructor.
 */
package app.allwin;

import org.greenrobot.eventbus.EventBus;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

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
import com.dalterex.libs.transport.model.ApiResponse;
import com.dalterex.libs.transport.model.TransportInfo;

import app.bytes.FileUtils;
import app.bytes.IoUtils;
import app.bytes.Logger;
import app.error.ClientException;
import app.download.Downloader;

import download.DownloadListener;
import app.api.ApiCaller;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * AllWin设备路由实现。
 */
public class AllWinDeviceRouter extends AbsDeviceRouter {

	private static final String TAG = "AllWinDeviceRouter";

	/**
	 * Replaces the inherited settingRouter and shakeHandler with this family's versions;
	 * getDevInfosWhenConnected relies on settingRouter being set here.
	 */
	public AllWinDeviceRouter(Context context) {
		super(context);
		settingRouter = new DeviceSettingRouter(context);
		shakeHandler = new AllwinMailSocket();
	}

	@Override
	public int connectDev(Device device, int level, boolean forceLogin) {
		device.loginLevel = level;
		device.uCode = 0;
		int r = cmdSender.logon(device).code;
		if (r == 0) {
			initDevceBaseInfo(device);
		} else {
			Logger.warn(TAG, "auth falied.");
			device.uCode = 131332;
			EventBus.getDefault().post(new CameraEBusMsg<Device>(262148, device));
		}
		return r;
	}

	@Override
	public void downloadImage(Device device, RemoteFile file, DownloadListener listener) throws ClientException {
		String url = file.remoteUrl;
		File saveFile = new File(file.getDownloadDestPath());
		device.getTransportLayer(Device.FILE_TP).downloadFile(url, saveFile, listener, true);
		// After the download call returns, only files whose mediaType is 1 are removed from the
		// camera; other types stay on the device.
		if (file.mediaType == 1) {
			deleteRemoteFile(device, file);
		}
	}

	@Override
	public void downloadVideo(Device device, RemoteFile file, DownloadListener listener) throws ClientException {
		// The transfer writes to a name ending in _tmp.mp4, and the final path is used only after
		// renaming, so that path appears only once the download call has returned and the file
		// exists.
		File saveFile = new File(file.getDownloadDestPath() + "_tmp.mp4");
		device.getTransportLayer(Device.FILE_TP).downloadFile(file.remoteUrl, saveFile, listener, true);
		if (saveFile.exists()) {
			saveFile.renameTo(new File(file.getDownloadDestPath()));
		}
	}

	@Override
	public int getDevInfosWhenConnected(Device device) {
		device.lastAccessDate = System.currentTimeMillis();
		// 获取摄像头数量
		ApiResponse resp;
		// The camera-count response is not inspected; camNumIndex comes from getCamCount instead.
		// For example, 2 cameras give index 1 and 1 camera gives 0, and queryPreviewUrl maps index
		// 1 to stream ch13.
		resp = ApiCaller.send(device, AbsApi.Media_Play_GetCameraNum);
		device.params.camNumIndex = device.params.getCamCount(device) > 1 ? 1 : 0;
		device.params.camNumHistoryIndex = device.params.camNumIndex;
		device.status.isConnected = true;
		// The same event is posted here, once the camera index and isConnected are set, and again
		// at the end after every query and the save.
		EventBus.getDefault().post(new CameraEBusMsg<Device>(4214801, device));

		// 查询设备基本信息
		resp = cmdSender.getDeviceBaseinfo(device);

		// 查询是否有存储卡，失败时再查一次
		resp = cmdSender.sdcardPresentQuery(device);
		// The storage-card query is retried once; the second response is kept whatever its result.
		if (!resp.isSuccess()) {
			resp = cmdSender.sdcardPresentQuery(device);
		}

		// 获取视频录制状态
		resp = cmdSender.getMediaRecordStatus(device);

		// 获取菜单项
		settingRouter.asynLoadingSetting(device);

		// 保存设备信息
		devDao.save(device);

		EventBus.getDefault().post(new CameraEBusMsg<Device>(4214801, device));
		return 0;
	}

	@Override
	public ApiResponse handleDeviceRemoteFileList(Device dev) {
		// The MediaFile table has columns file, time, type, size, info, Lock, LockTime and
		// checkstate. Each row becomes a RemoteVideo or a RemoteImage according to the file
		// extension.
		ApiResponse a = new ApiResponse();
		a.code = -1;
		Downloader d = new Downloader();
		SQLiteDatabase db = null;
		Cursor c = null;
		String databaseUrl =  "http://" + dev.ipAddrStr + ":8082/tmp/sqlite/sunxi.db";
		final File localDbDestDir = new File(StorageMgr.TEMP_CACHE_FILE_PATH + FileUtils.getFileName(databaseUrl));
		// An old copy is deleted first, so the exists() check after the download reflects this
		// download and not a leftover file.
		if(localDbDestDir.exists() && localDbDestDir.isFile()) {
			localDbDestDir.delete();
		}
		try {
			d.download(databaseUrl, localDbDestDir, null, false);
			
			if(localDbDestDir.exists()) {
				db = SQLiteDatabase.openOrCreateDatabase(localDbDestDir,null);
				c = db.rawQuery("select * from MediaFile", new String[] {});
				if(c != null) {
					// 文件名时间解析失败后，改用time列
					boolean isInit = true;
					SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
					List<RemoteFile> vList = new LinkedList<RemoteFile>();
					List<RemoteFile> iList = new LinkedList<RemoteFile>();
					List<RemoteFile> sosList = new LinkedList<RemoteFile>();
					List<RemoteFile> parkList = new LinkedList<RemoteFile>();
					while(c.moveToNext()) {
						long t = 0 ;
						String remoteUrl = c.getString(c.getColumnIndex("file"));
						String fName = FileUtils.getFileName(remoteUrl);
						if(isInit) {
							t = parseFileTime(fName, format);
							if(-1L == t) {
								t = c.getLong(c.getColumnIndex("time")) * 1000L;
								isInit = false;
							}
						} else {
							t = c.getLong(c.getColumnIndex("time")) * 1000L;
						}
						String info = c.getString(c.getColumnIndex("type"));
						int size = c.getInt(c.getColumnIndex("size"));
						Logger.info(TAG,"FILE INFO:remotePath:" + remoteUrl + ",c:" + t + ",type:" + info + ",fileSize:" + size
								+ ",info:" + c.getString(c.getColumnIndex("info")) + ",lock:" + c.getInt(c.getColumnIndex("Lock")) 
                				+ ",locktime:" + c.getLong(c.getColumnIndex("LockTime")) 
                				+ ",checkstate:" + c.getInt(c.getColumnIndex("checkstate")));
						// Videos whose type ends in _PARK go to parkList with makeType 8, and
						// those ending in _SOS go to sosList with makeType 1. The continue skips
						// vList, so each video lands in exactly one list.
						if (FileUtils.isVideoFile(remoteUrl)) {
							RemoteVideo rVideo = new RemoteVideo();
							rVideo.createTime = t;
							rVideo.fileSize = size;
							rVideo.name = fName;
							rVideo.remoteUrl = remoteUrl;
							rVideo.startTime = t;
							// Camera position is only set on double-camera devices: 2 when
							// isSecondCameraFile matches the type text, otherwise 1.
							if(dev.isDoubleCam()) {
								rVideo.postion = isSecondCameraFile(info, rVideo.remoteUrl) ? 2 : 1;
							}
							if(info.endsWith("_PARK")) {
								parkList.add(rVideo);
								rVideo.makeType = 8;
								continue;
							}
							if(info.endsWith("_SOS")) {
								sosList.add(rVideo);
								rVideo.makeType = 1;
								continue;
							}
							vList.add(rVideo);
						} else {
							RemoteImage image = new RemoteImage();
							image.createTime = t;
							image.fileSize = size;
							image.name = fName;
							image.remoteUrl = remoteUrl;
							if(dev.isDoubleCam()) {
								image.postion = isSecondCameraFile(info, image.remoteUrl) ? 2 : 1;
							}
							iList.add(image);
						}
					}
					
					// Collections.sort uses the RemoteFile natural ordering. The four lists are
					// then handed to the album service in image, video, SOS, park order.
					c.close();
					Collections.sort(iList);
					Collections.sort(vList);
					Collections.sort(sosList);
					Collections.sort(parkList);
					DalterexSDK.getModule(AlbumService.class).remoteResService.remoteFileListChanged(iList, vList, sosList, parkList);
				}
			
			}
		} catch (IOException e) {
			// A failed download is only logged; the finally block still releases the cursor and
			// the database.
			Logger.error(TAG, e);
		} finally {
			IoUtils.closeCursor(c);
			IoUtils.closeDatabase(db);
		}
		return a;
	}

	@Override
	public int initDevceBaseInfo(Device device) {
		device.uCode = 0;
		cmdSender.setDeviceDatetime(device);
		return 0;
	}
	
	@Override
	public ApiResponse intoSettingUi(Device device, boolean forceBackToPreview) {
		if (forceBackToPreview) {
			cmdSender.setMediaRecordStatus(device, false);
		}
		ApiResponse resp = ApiCaller.sendWithArg(device, AbsApi.UI_Into_Setting, forceBackToPreview);
		if (resp.isSuccess() && !forceBackToPreview) {
			cmdSender.getMediaRecordStatus(device);
		}
		return resp;
	}
	
	@Override
	public String queryPreviewUrl(Device device) {
		// Camera index 1 selects stream ch13 on RTSP port 8554; any other index selects ch01.
		if(device.params.camNumIndex == 1) {
			device.streamLiveUrl = "rtsp://" + device.ipAddrStr + ":8554/ch13";
		} else {
			device.streamLiveUrl = "rtsp://" + device.ipAddrStr + ":8554/ch01";
		}
		return device.streamLiveUrl;
	}

	/**
	 * Underscores are removed, then the first 14 characters are parsed as yyyyMMddHHmmss. A parse
	 * failure returns -1, as does a name shorter than 14 characters after removal.
	 */
	public final long parseFileTime(String fName, SimpleDateFormat format) {
		fName = fName.replace("_", "");
		if (fName.length() < 14) {
			return -1;
		}
		fName = fName.substring(0, 14);
		try {
			// The caller's format is shared across all rows, so its time zone decides the epoch
			// value returned.
			return format.parse(fName).getTime();
		} catch (ParseException e) {
			Logger.error(TAG, e);
		}
		return -1;
	}
	
	/**
	 * The check is case-insensitive on the type text; for example, B_PARK matches through b_,
	 * while F_SOS matches neither b_ nor _b.
	 */
	public final boolean isSecondCameraFile(String info, String remoteUrl) {
		return info.toLowerCase().contains("b_") || info.toLowerCase().contains("_b");
	}
	
	@Override
	public boolean downloadFileThumbnail(Device device, RemoteFile file) {
		return AllwinThumbnails.downloadThumbnail(device, file);
	}
	
	@Override
	public ApiResponse takePhoto(Device device, int savePathType) {
		// Sends the live-snapshot command with a null argument.
		return ApiCaller.sendWithArg(device, AbsApi.Media_Snapshot_TakePhotoByLive, null);
	}

	@Override
	public String getUploadUrl(Device device, int flag) {
		return null;
	}

	@Override
	public int switchCamera(Device device) {
		if (device.params.camNumOptions != null) {
			device.params.camNumIndex =  (device.params.camNumIndex + 1) % device.params.camNumOptions.length;
		} else {
			device.params.camNumIndex = 0;
		}
		device.params.camNumHistoryIndex = device.params.camNumIndex;
		return new ApiResponse().code;
	}
	
	@Override
	public ApiResponse queryMicStatus(Device device) {
		return ApiCaller.send(device, AbsApi.Config_QUERY_Voice_Microphone);
	}

	@Override
	public ApiResponse restoreFactorySettings(Device device) {
		return cmdSender.setDeviceReset(device);
	}
	
	@Override
    public String getPlayBackFileUrl(TransportInfo tranInfo, RemoteFile remoteMediaFile) {
        return tranInfo.protocol + "://" + tranInfo.host + ":8082/" + remoteMediaFile.remoteUrl;
    }

	@Override
	public boolean deleteRemoteFile(Device device, RemoteFile file) {
		return ApiCaller.sendWithArg(device, AbsApi.Album_Event_DeleteFile, file).isSuccess();
	}

}
