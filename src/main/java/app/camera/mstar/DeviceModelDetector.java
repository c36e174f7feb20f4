/*
 * Refines a partly identified camera by querying its Config.cgi endpoint at the default address,
 * and picks the menu command set for a device. detectDeviceModel changes the passed info in a
 * fixed order: local rules on fwver and ssid come first, then the device's replies for custom id,
 * firmware version, uuid, sp, product and devid. Later replies therefore override earlier guesses.
 * Detection also writes the static fields ouliCode and mstarXmlMenuStatus, which hold the result
 * of the last run. resolveCommandSet falls back from app mode to device to ssid to a default
 * MenuManager, then loads the chosen set.
 */
package app.camera.mstar;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.transport.model.ApiResponse;

import app.bytes.Logger;
import app.util.StringUtils;
import app.detect.SocCameraDetector;
import app.detect.SocConstants;
import app.detect.SocDetectInfo;
import app.transport.parser.HttpCallback;
import app.menu.MenuManager;

public class DeviceModelDetector {


	/**
	 * Values for mstarXmlMenuStatus; it stays unknown unless the device answers the menuXML query
	 * with ON or OFF, in any case.
	 */
	public static final int XML_MENU_UNKNOW = 1;
	public static final int ENABLE_XML_MENU = 2;
	public static final int DISABLE_XML_MENU = 3;

	public static int mstarXmlMenuStatus = XML_MENU_UNKNOW;

	/**
	 * Separates the firmware version from a trailing code in fwver, and the model from the brand
	 * in the product reply; split treats it as a regex, but this character has no special meaning
	 * there.
	 */
	public static final String PRODUCT_SPLIT = "@";

	/**
	 * Reset to empty on every detection run, and set only when fwver carries a suffix of at least
	 * 23 characters.
	 */
	public static String ouliCode;


	/**
	 * 通过联网查询，确定设备型号
	 * 
	 * @param info
	 *            设备信息，已经过初步识别
	 * @param cb
	 *            netCancelCb
	 * @return 通过查询uuid，再次确定设备后的结果
	 */
	public static SocDetectInfo detectDeviceModel(SocDetectInfo info, HttpCallback cb) {
		String url;

		if (!StringUtils.isEmpty(info.fwver) && info.fwver.toUpperCase().contains("HALO")) {
			info.sp = "HALO";
			info.brand = "LOOKING";
			info.model = "HALO-720";
		}
		if (!StringUtils.isEmpty(info.ssid) && info.ssid.toLowerCase().startsWith("himdvr_")) {
			info.sp = "HUIYING";
		}

		String get_custom_id_url = "http://" + SocConstants.dft_ipaddr_mstar + "/cgi-bin/Config.cgi?action=get&property=Camera.Menu.CustomId";
		// Any non-empty custom id sets sp, but later steps may still overwrite it.
		ApiResponse customIdResult = SocCameraDetector.request(get_custom_id_url, cb);
		if (customIdResult.isSuccess() && !StringUtils.isEmpty(customIdResult.values.get("Camera.Menu.CustomId".toLowerCase())) ) {
			info.sp = "xinshiyun";
		}

		String[] fw_keys = { "Camera.menu.FWVersion", "Camera.menu.FWversion", "Camera.Menu.FWVersion", "Camera.Menu.FWversion" };
		// The four spellings are tried in turn, but every reply is read under the same lowercased
		// key, so the first request whose reply holds a non-empty version wins.
		for (int i = 0; i < 4; i++) {
			String fw_key = fw_keys[i];
			String get_fw_url = "http://" + SocConstants.dft_ipaddr_mstar + "/cgi-bin/Config.cgi?action=get&property=" + fw_key;
			ApiResponse fwResult = SocCameraDetector.request(get_fw_url, cb);
			if (fwResult.isSuccess()) {
				String fw = fwResult.values.get("Camera.Menu.FWversion".toLowerCase());
				if (!StringUtils.isEmpty(fw)) {
					info.fwver = fw;
					break;
				}
			}
		}

		// 解析Ouli编码
		ouliCode ="";
		// Example: fwver "V1.0@" followed by a 23-character code splits into two parts, so fwver
		// becomes "V1.0" and the code goes to ouliCode. With two or more separators only the first
		// part is kept as fwver, and no code is taken.
		if (!StringUtils.isEmpty(info.fwver) && info.fwver.contains(PRODUCT_SPLIT)) {
			String[] tmps = info.fwver.split(PRODUCT_SPLIT);
			info.fwver = tmps[0];
			if (tmps.length == 2 && tmps[1].length()>= 23) {
				info.sp = "OULI";
				ouliCode = tmps[1];
			}
		} else if (!StringUtils.isEmpty(info.fwver) && info.fwver.contains("$")) {
			// The dollar sign is escaped because split takes a regex.
			String[] tmps = info.fwver.split("\\$");
			info.fwver = tmps[0];
			if (tmps.length == 2 && tmps[1].length()>= 23) {
				info.sp = "OULI";
				ouliCode = tmps[1];
				Logger.w("SocCameraDetector", "ouli code:"+ouliCode);
			}
		}
		// Prefix checks run on the version already stripped of its suffix. The first matching
		// prefix sets model, brand and sp, and only the last check ignores case.
		String fwver = info.fwver;
		if (!StringUtils.isEmpty(fwver)) {
			if (fwver.startsWith("f960x")) {
				info.model = "f960x";
				info.brand = "HP";
				info.sp = "OULI";
			} else if (fwver.startsWith("f730c")) {
				info.model = "f730c";
				info.brand = "HP";
				info.sp = "OULI";
			} else if (fwver.startsWith("f970x")) {
				info.model = "f970x";
				info.brand = "HP";
				info.sp = "OULI";
			} else if (fwver.startsWith("f970w")) {
				info.model = "f970w";
				info.brand = "HP";
				info.sp = "OULI";
			} else if (fwver.startsWith("f986x")) {
				info.model = "f986x";
				info.brand = "HP";
				info.sp = "OULI";
			} else if (fwver.startsWith("f986w")) {
				info.model = "f986w";
				info.brand = "HP";
				info.sp = "OULI";
			} else if (fwver.startsWith("f990x")) {
				info.model = "f990x";
				info.brand = "HP";
				info.sp = "OULI";
			} else if (fwver.startsWith("f990w")) {
				info.model = "f990w";
				info.brand = "HP";
				info.sp = "OULI";
			} else if (fwver.startsWith("f980x")) {
				info.model = "f980x";
				info.brand = "HP";
				info.sp = "OULI";
			} else if (fwver.startsWith("f480w")) {
				info.model = "f480w";
				info.brand = "HP";
				info.sp = "OULI";
			}else if (fwver.toUpperCase().startsWith("F666")) {
				info.model = "F666";
				info.brand = "PAPAGO";
				info.sp = "OULI";
			}
		}
		String ssid = info.ssid;
		// Ssid rules run after the firmware rules and can override them. Some apply only in a
		// given app mode, and in one mode any ssid just sets the brand.
		if (!StringUtils.isEmpty(ssid)) {
			if (ssid.startsWith("BSJ_I6")) {
				info.model = "A2";
				info.brand = "pasens";
				info.sp = "OULI";
			} else if (DalterexSDK.appMode == AppMode.pasens && ssid.startsWith("CVR_M5")) {
				info.model = "G13MAX";
				info.brand = "pasens";
				info.sp = "OULI";
			} else if(DalterexSDK.appMode == AppMode.hpmizhi){
				info.brand = "HP";
			}else if (DalterexSDK.appMode == AppMode.luzhitong && ssid.startsWith("DY")) {
				// If neither number is found, the model keeps its earlier value, but brand and sp
				// are still set.
				if(ssid.toUpperCase().contains("DY831")){
					info.model = "DY831";
				}else if(ssid.toUpperCase().contains("DY837")){
					info.model = "DY837";
				}
				info.brand = "LUZHITONG";
				info.sp = "LELIAN";
			}
		}

		url = "http://" + SocConstants.dft_ipaddr_mstar + "/cgi-bin/Config.cgi?action=get&property=Camera.menu.UUID";
		ApiResponse uuidResult = SocCameraDetector.request(url, cb);

		// When a brand is known it prefixes the uuid: brand B and uuid 123 give B_123.
		if (uuidResult.isSuccess()) {
			String tmp = uuidResult.values.get("Camera.menu.UUID".toLowerCase());
			if (!StringUtils.isEmpty(tmp)) {
				info.uuid = tmp;
			    if(!StringUtils.isEmpty(info.brand))
			    {
				  info.uuid = info.brand+"_"+tmp;	
			    }
			}
		}
		// Falls back to the ssid, with the same brand prefix, only when neither the device nor the
		// caller supplied a uuid.
		if (StringUtils.isEmpty(info.uuid)) {
			info.uuid = ssid;
			if(!StringUtils.isEmpty(info.brand))
		    {
			  info.uuid = info.brand+"_"+ssid;	
		    }
		}

		url = "http://" + SocConstants.dft_ipaddr_mstar + "/cgi-bin/Config.cgi?action=get&property=Camera.Menu.sp";
		ApiResponse spResult = SocCameraDetector.request(url, cb);

		// An sp reported by the device replaces any sp guessed above.
		if (spResult.isSuccess()) {
			String tmp = spResult.values.get("Camera.Menu.sp".toLowerCase());
			if (!StringUtils.isEmpty(tmp)) {
				info.sp = tmp;
			}
		}

		url = "http://" + SocConstants.dft_ipaddr_mstar + "/cgi-bin/Config.cgi?action=get&property=Camera.Menu.product";
		ApiResponse productResult = SocCameraDetector.request(url, cb);

		if (productResult.isSuccess()) {
			String tmp = productResult.values.get("Camera.Menu.product".toLowerCase());
			if (!StringUtils.isEmpty(tmp)) {
				// Only a model@brand reply with exactly two parts sets both fields; other shapes
				// are ignored. A brand set here does not reach the uuid prefix, which was built
				// earlier.
				if (tmp.contains(PRODUCT_SPLIT)) {
					String[] tmps = tmp.split(PRODUCT_SPLIT);
					if (tmps.length == 2) {
						info.model = tmps[0];
						info.brand = tmps[1];
						if ("ROADRAY".equals(info.sp)) {
							info.brand = "ROADRAY";
						}
					}
				}
			}
		}

		// 查询设备序列号，作为当前的uuid
		url = "http://" + SocConstants.dft_ipaddr_mstar + "/cgi-bin/Config.cgi?action=get&property=Camera.Menu.devid";
        ApiResponse devResult = SocCameraDetector.request(url, cb);
		// A non-empty devid replaces the uuid outright, with no brand prefix.
		if (devResult.isSuccess()) {
			String tmp = devResult.values.get("Camera.Menu.devid".toLowerCase());
			if (!StringUtils.isEmpty(tmp)) {
				info.uuid = tmp;
			}
		}

		// 未识别出sp时，按型号@品牌补充
		if (StringUtils.isEmpty(info.sp) && !StringUtils.isEmpty(info.model) && !StringUtils.isEmpty(info.brand)) {
			String mergeStr = info.model + "@" + info.brand;
			// The comparison ignores case on the joined model@brand string.
			if (mergeStr.equalsIgnoreCase("M6A@pasens") || mergeStr.equalsIgnoreCase("A2@pasens")) {
				info.sp = "OULI";
			}
		}

		// Reset before the query, so a failed or unrecognised reply leaves the status unknown
		// instead of carrying over the value from a previous device.
		mstarXmlMenuStatus = XML_MENU_UNKNOW;
		String get_menu_url = "http://" + SocConstants.dft_ipaddr_mstar + "/cgi-bin/Config.cgi?action=get&property=Camera.Menu.menuXML";
		ApiResponse get_menu_result = SocCameraDetector.request(get_menu_url, cb);
		if (get_menu_result.isSuccess()) {
			String value = get_menu_result.values.get("Camera.Menu.menuXML".toLowerCase());
			if ("ON".equalsIgnoreCase(value)) {
				mstarXmlMenuStatus = ENABLE_XML_MENU;
			} else if ("OFF".equalsIgnoreCase(value)) {
				mstarXmlMenuStatus = DISABLE_XML_MENU;
			}
		}

		// Returns the same object it was given, now updated.
		return info;
	}

	/**
	 * 根据应用模式、设备信息或ssid确定命令集，并加载到设备
	 */
	public static MenuManager resolveCommandSet(Device device) {
		// Each lookup runs only if the one before it returned null, so a mode-specific set always
		// wins; load runs on whichever set is chosen.
		MenuManager m = MenuManager.forMode(DalterexSDK.appMode);
		if (m == null) {
			// 根据设备型号和品牌，再次确定实际终端
			m = MenuManager.forDevice(device);
		}
		if (m == null) {
			// 实在找不到，只能使用ssid来做判断
			m = MenuManager.fromString(device.ssid);
		}
		if (m == null) {
			// 最后使用默认命令集合
			m = new MenuManager();
		}
		m.load(device);

		return m;
	}
}
