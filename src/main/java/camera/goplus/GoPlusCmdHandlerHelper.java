/*
 * Decodes messages from a GoPlus camera socket and applies them to a Device. dispatchMsg routes
 * each message by its mode: status reports go to parseStatus, a menu notification reloads the
 * cached menu XML through loadMenuAndVersion and findVersion, record and mic replies toggle local
 * flags, and playback and menu traffic goes to the two held handlers. parseStatus unpacks the
 * status bytes into the device, the shared CameraCommands flags and the CameraService work mode.
 * findVersion and parseStatus also set the file handling of the shared CamWrapper instance. The
 * only state kept across calls is a counter of consecutive idle status reports.
 */
package camera.goplus;

import android.util.Log;

import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;

import tortenia.com.GPCamLib.CamWrapper;
import tortenia.com.GPCamLib.GPXMLParse;
import tortenia.com.GPCamLib.GPXMLParse.GPXMLCategory;
import tortenia.com.GPCamLib.GPXMLParse.GPXMLSetting;
import tortenia.com.GPCamLib.MsgObj;

import app.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import app.device.jieli.CameraCommands;
import app.device.jieli.GoPlusUtils;

import app.bytes.Logger;

public class GoPlusCmdHandlerHelper {

	public static final String TAG = "GoPlusCmdHandlerHelper";
	/**
	 * Counts status reports in a row, in mode 0, whose record bit is clear; a report with the bit
	 * set resets it to zero, and the count lives on the helper, so it is shared by every device
	 * passed in.
	 */
	public int idleRecordCount = 0;

	/**
	 * dispatchMsg hands menuCmdHandler the unpacked fields of mode 4 messages and
	 * playbackCmdHandler those of mode 3.
	 */
	public PlaybackCallback menuCmdHandler;
	public PlaybackHandler playbackCmdHandler;

	public GoPlusCmdHandlerHelper() {
		menuCmdHandler = new PlaybackCallback();
		playbackCmdHandler = new PlaybackHandler();
	}

	/**
	 * Scans every setting of every category for the version setting ID and returns that setting's
	 * value name at the version value index. It returns null on null input or when no match has a
	 * non-empty name, and as a side effect sets CamWrapper's new-file flag.
	 */
	public final String findVersion(ArrayList<GPXMLCategory> aryCategories) {
		if (null == aryCategories)
			return null;
		if (null != aryCategories && aryCategories.size() > 0) {
			for (int nCategories = 0; nCategories < aryCategories.size(); nCategories++) {
				for (int nSettings = 0; nSettings < aryCategories
						.get(nCategories).aryListGPXMLSettings.size(); nSettings++) {
					// Setting IDs are strings such as "0x00000300"; Long.decode accepts this hex
					// form as well as decimal.
					long index = Long.decode(aryCategories.get(nCategories).aryListGPXMLSettings
							.get(nSettings).strXMLSettingID);
					if (index == GPXMLParse.Version_Setting_ID) {
						String strTemp = aryCategories
								.get(nCategories).aryListGPXMLSettings
								.get(nSettings).aryListGPXMLValues
								.get(GPXMLParse.Version_Value_Index).strXMLValueName;
						if (!StringUtils.isEmpty(strTemp)) {
							// Splitting on "V" must give exactly two parts, e.g. "V1.2.3" gives ""
							// and "1.2.3"; any other shape skips the flag update but the string is
							// still returned.
							String result[] = strTemp.split("V");
							if (2 == result.length) {
								try {
									String versionArray[] = result[1]
											.split("\\.");
									int versionValue = 0;
									// Packs up to four dotted numbers into one int, a byte each
									// from the top: "1.2.3" gives 0x01020300, above 0x01000000, so
									// the flag is set, while "1.0" gives exactly 0x01000000 and
									// clears it. A non-numeric part throws and leaves the flag
									// unchanged.
									for (int i = 0, shift = 24; i < versionArray.length; i++, shift -= 8) {
										if (shift < 0)
											break;
										int temp = Integer
												.valueOf(versionArray[i]);
										versionValue |= (temp << shift);
									}
									CamWrapper.getComWrapperInstance()
											.setIsNewFile(versionValue > 0x01000000);
								} catch (Exception e) {
									// 版本号格式不对时忽略
								}
							}
							return strTemp;
						} else {
							CamWrapper.getComWrapperInstance().setIsNewFile(
									true);
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Flattens the settings of all categories in order and returns the default value of the first
	 * whose ID equals "0x00000300", ignoring case; null when the list is null or empty or nothing
	 * matches.
	 */
	public static String getDefaultSettingValue(
			ArrayList<GPXMLCategory> aryCategories) {
		String strDefault = null;
		if (null != aryCategories && aryCategories.size() > 0) {
			ArrayList<GPXMLSetting> aryListGPXMLSettings = new ArrayList<GPXMLSetting>();
			Iterator<GPXMLCategory> iterator = aryCategories.iterator();
			while (iterator.hasNext()) {
				aryListGPXMLSettings.addAll(((GPXMLCategory) iterator.next()).aryListGPXMLSettings);
			}
			Iterator<GPXMLSetting> iterSetting = aryListGPXMLSettings.iterator();
			while (iterSetting.hasNext()) {
				GPXMLSetting gpxmlSetting = (GPXMLSetting) iterSetting.next();
				if (gpxmlSetting.strXMLSettingID
						.equalsIgnoreCase("0x00000300")) {
					strDefault = gpxmlSetting.strXMLSettingDefaultValue;
					break;
				}
			}
		}
		return strDefault;
	}

	/**
	 * Returns false without touching dev when no menu loads; otherwise stores the categories and
	 * replaces dev.version only with a non-empty found version.
	 */
	public final boolean loadMenuAndVersion(Device dev) {
		ArrayList<GPXMLCategory> aryCategories = loadMenuCategories();
		if (aryCategories == null || aryCategories.size() <= 0) {
			return false;
		}
		dev.params.xmlGategory = aryCategories;
		String ver = findVersion(aryCategories);
		if (!StringUtils.isEmpty(ver)) {
			dev.version = ver;
		}
		return true;
	}

	/**
	 * Prefers Menu.xml in the temporary cache folder and falls back to Default_Menu.xml there;
	 * returns null when neither exists, otherwise what the parser returns for the chosen file.
	 */
	public static ArrayList<GPXMLCategory> loadMenuCategories() {
		String fMenu = StorageMgr.TEMP_CACHE_FILE_PATH + "Menu.xml";
		File f = new File(fMenu);
		if (!f.exists()) {
			fMenu = String.format(StorageMgr.TEMP_CACHE_FILE_PATH
					+ "Default_Menu.xml");
			f = new File(fMenu);
			if (!f.exists()) {
				Logger.log(TAG, "the menu file is not exist.");
				return null;
			}
		}
		GPXMLParse mGPXMLParse = new GPXMLParse();
		mGPXMLParse.GetCategories();
		ArrayList<GPXMLCategory> aryCategories = mGPXMLParse
				.GetGPXMLInfo(fMenu);
		return aryCategories;
	}

	public final void parseStatus(Device dev, MsgObj msg) {
		// 读取Device Mode
		int currentMode = msg.pbyData[0] & 0x00FF;
		switch (currentMode) {
		case 1: {
			// This work mode is replaced after the switch by the mapped mode.
			DalterexSDK.getModule(CameraService.class).curWorkMode = 0;
			// isCapture
			boolean isCapturing = (msg.pbyData[1] & 0x01) != 0;
			// mic on
			boolean isMicOn = ((msg.pbyData[1] & 0x02) == 0x02); // mic
			Logger.log(TAG, "isCapturing:" + isCapturing);
			CameraCommands.isCapturing = isCapturing;
			dev.recordInfo.isStarted = false;
			dev.params.voiceMicrophone = isMicOn ? 1 : 0;
			Logger.log(TAG, "isMicOn:" + isMicOn);

		}
			break;
		case 2:
			Logger.log(TAG, "get status in mode: GPDEVICEMODE_Playback");
			break;

		case 3:
			Logger.log(TAG, "get status in mode: GPDEVICEMODE_Menu");
			break;
		case 4:
			Logger.log(TAG, "get status in mode: GPDEVICEMODE_USB");
			break;

		case 0: {
			// Only the first status after isCheckRecStatus is raised syncs the record state; bytes
			// 5 to 8 form a little-endian int passed to started, e.g. 0x10,0x00,0x00,0x00 gives
			// 16. Clearing the flag makes later reports skip this.
			if (CameraCommands.isCheckRecStatus) {
				boolean isRecording = (msg.pbyData[1] & 0x01) != 0;

				if (isRecording) {
					int value = (msg.pbyData[5] & 0x000000FF)
							+ ((msg.pbyData[6] & 0x000000FF) << 8)
							+ ((msg.pbyData[7] & 0x000000FF) << 16)
							+ ((msg.pbyData[8] & 0x000000FF) << 24);
					dev.recordInfo.started(value);
				} else {
					dev.recordInfo.stoped();
				}
				Logger.log(TAG, "isRecording:" + isRecording);
				CameraCommands.isCheckRecStatus = false;
			}
			// 连续3次未在录制才认为录像已停止
			if (((msg.pbyData[1] & 0x01) != 0) != true) {
				idleRecordCount++;
				if (idleRecordCount >= 3) {
					// 停止录像
					dev.recordInfo.stoped();
				}
			} else {
				idleRecordCount = 0;
			}

			boolean isMicOn = ((msg.pbyData[1] & 0x02) == 0x02); // mic
			dev.params.voiceMicrophone = isMicOn ? 1 : 0;
			Logger.log(TAG, "isMicOn:" + isMicOn);
		}
			break;
		}
		// Runs for every mode, including ones with no case above: the raw mode goes to
		// CameraCommands.curMode and its mapped value to the service.
		int mode = 0x00FF & msg.pbyData[0];
		CameraService service = DalterexSDK.getModule(CameraService.class);
		service.curWorkMode = GoPlusUtils.mapMediaMode(mode, false);
		CameraCommands.curMode = mode;
		Logger.log(TAG, "the new mode from device:" + CameraCommands.modeName(mode));
		// 录制
		byte sys = msg.pbyData[1];
		// URL and file mapping are chosen only while streamLiveUrl is empty, so the first status
		// report fixes them; the rtsp branch maps movies to mov, keeps avi under other letters,
		// then asks CamWrapper to check the mapping.
		if (StringUtils.isEmpty(dev.streamLiveUrl)) {
			// 第3字节最高位为1时使用rtsp预览流
			if (1 != ((0xFF & msg.pbyData[2]) >> 7)) {
				String url = String.format("http://%s:8080/?action=stream",
						dev.ipAddrStr);
				dev.streamLiveUrl = url;
				CamWrapper.getComWrapperInstance().GPCamSetFileNameMapping(
						"A=MOVI,avi;J=PICT,jpg;L=LOCK,avi;S=SOSO,avi");
			} else {
				String url = String.format("rtsp://%s:8080/?action=stream",
						dev.ipAddrStr);
				dev.streamLiveUrl = url;
				CamWrapper
						.getComWrapperInstance()
						.GPCamSetFileNameMapping(
								"A=MOVI,mov;J=PICT,jpg;L=LOCK,mov;S=SOSO,mov;V=MOVI,avi;K=LOCK,avi;O=SOSO,avi");
				CamWrapper.getComWrapperInstance().GPCamCheckFileMapping();
			}
		}
		// 电量取低7位
		byte v = (byte) msg.pbyData[2];
		// Bit 7 of byte 2 is the rtsp flag, so it is removed: 0xE4 is 228, minus 128 gives battery
		// 100. Bit 7 of byte 3 is the delete-allowed flag.
		int value = (0x00FF & v) - ((0x00FF & v) >> 7) * 128;
		dev.status.batteryCapactiy = value;
		dev.status.isCanDeleteFile = 1 == (msg.pbyData[3] & 0xFF) >> 7;

	}

	/**
	 * Routes one message by mode and command ID, ignoring unmatched pairs. Mode 0 handles status
	 * (1), menu reload (2) and resetting the avi mapping (7); mode 1 toggles the local record
	 * state (0) or mic flag (1) without reading the payload; mode 2 only logs; modes 3 and 4
	 * forward all fields.
	 */
	public void dispatchMsg(Device dev, MsgObj msg) {

		int i32CMDIndex = msg.i32CMDIndex;
		int i32Type = msg.i32Type;
		int i32Mode = msg.i32Mode;
		int i32CMDID = msg.i32CMDID;
		int i32DataSize = msg.i32DataSize;
		byte[] pbyData = msg.pbyData;
		switch (i32Mode) {
		case 0:
			if (i32CMDID == 1) {
				/* 获取当前状态 */
				parseStatus(dev, msg);

			} else if (i32CMDID == 2) {
				loadMenuAndVersion(dev);
			} else if (i32CMDID == 7) {
				CamWrapper
						.getComWrapperInstance()
						.GPCamSetFileNameMapping(
								"A=MOVI,avi;J=PICT,jpg;L=LOCK,avi;S=SOSO,avi");
			}
			break;
		case 1:
			Log.e(TAG, "GPSOCK_MODE_Record ... ");
			if (i32CMDID == 0) {

				if (dev.recordInfo.isStarted) {
					dev.recordInfo.stoped();
				} else {
					dev.recordInfo.started();
				}
			} else if (i32CMDID == 1) {
				int mic = dev.params.voiceMicrophone;
				dev.params.voiceMicrophone = mic == 1 ? 0 : 1;
			}
			break;
		case 2:
			Log.e(TAG, "GPSOCK_MODE_CapturePicture OK... ");
			break;
		case 3:
			Log.e(TAG, "GPSOCK_MODE_Playback ... ");
			playbackCmdHandler.handleCommand(i32CMDIndex, i32Type, i32Mode,
					i32CMDID, i32DataSize, pbyData);
			break;
		case 4:
			Log.v(TAG, "GPSOCK_MODE_Menu ... ");
			menuCmdHandler.handleCommand(i32CMDIndex, i32Type, i32Mode,
					i32CMDID, i32DataSize, pbyData);
			break;
		}
	}

}
