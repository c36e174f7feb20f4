/*
 * Two static helpers used while detecting and setting up NVT devices. One sends a private command
 * to a fixed camera host, parses the XML reply, and splits its string value on '@' into model,
 * brand and an optional third field, written into the given detection info. The other picks a
 * command-set subclass from the SDK's global app mode and loads the device's commands into it.
 */
package app.nvt;

import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.transport.model.XmlResponse;

import app.detect.SocCameraDetector;
import app.detect.SocDetectInfo;
import app.util.StringUtils;
import app.transport.parser.apitype1.MenuXmlParser;

import devicecmd.AdasRecordCommandSet;
import devicecmd.AutoRecordCommandSet;
import devicecmd.BasicCommandSet;
import devicecmd.DeviceCommandSet;
import devicecmd.EmptyCommandSet;
import devicecmd.ImageSizeCommandSet;
import devicecmd.NvtCommandSet;
import devicecmd.ParkingCommandSet;
import devicecmd.SpCommandSet;

public class NvtDeviceHelper
{
	/**
	 * 通过私有指令读取 model@brand[@sp], 写入检测信息
	 */
	public static SocDetectInfo fetchRemoteConfig(SocDetectInfo detectDeviceInfo, MenuXmlParser parser)
	{
		String host = "192.168.1.254";
		String url = String.format("http://%s/?custom=1&cmd=9090", host);
		XmlResponse resp = (XmlResponse) SocCameraDetector.request(url, parser);
		if(resp.isSuccess()){
			String value = NvtUtils.getStringValue(resp);
			// Values without '@', or with a part count other than two or three, leave the info
			// untouched; for example "A@B@C" sets model A, brand B and third field C.
			if( !StringUtils.isEmpty(value) && value.contains("@")){
				String[] values = value.split("@");
				if(values.length == 2){
					detectDeviceInfo.model = values[0];
					detectDeviceInfo.brand = values[1];
				}else if (values.length == 3){
					detectDeviceInfo.model = values[0];
					detectDeviceInfo.brand = values[1];
					detectDeviceInfo.sp = values[2];
					//复写brand
					if("NA".equalsIgnoreCase(detectDeviceInfo.brand) && !StringUtils.isEmpty( detectDeviceInfo.sp)){
						detectDeviceInfo.brand = detectDeviceInfo.sp;
					}
				}
			}
		}
		// The same object passed in is returned whether or not it was filled, so a failed request
		// leaves earlier values in place.
		return detectDeviceInfo;
	}
	
	public static DeviceCommandSet createForAppMode(Device device)
	{
		DeviceCommandSet commandSet = null;
		// Modes not listed fall back to the base DeviceCommandSet, so commandSet is never null
		// when loadDeviceCommands runs.
		switch (DalterexSDK.appMode) {
		case pioneer:
			commandSet = new  ImageSizeCommandSet();
			break;

		case feichang:
			commandSet = new NvtCommandSet();
			break;
		case peztio:
			commandSet = new AdasRecordCommandSet();
			break;
		case fitcamx:
			commandSet = new ParkingCommandSet();
			break;
		case luzhitong:
			commandSet = new SpCommandSet();
			break;
		case papago:
			commandSet = new AutoRecordCommandSet();
			break;
		case wuling:
			commandSet = new EmptyCommandSet();
			break;
		case pacam:
			commandSet = new BasicCommandSet();
			break;
		default:
			commandSet = new DeviceCommandSet();
			break;
		}
		commandSet.loadDeviceCommands(device);
		return commandSet;
	}
}
