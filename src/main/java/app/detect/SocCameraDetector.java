/*
 * Works out which kind of camera device the phone is connected to, then builds the router and API
 * sender for that kind. Each device-type code has its own probe, and each probe returns a filled
 * SocDetectInfo or null. Six of the nine probes use HTTP; the others use a command channel, a
 * socket manager or the CamWrapper library. detectSocType first tries the code it is given, then
 * probes the remaining candidate codes from mResults on parallel threads and returns the first
 * match within ten seconds. createRouter and createApiSender map the detected devApiType to
 * concrete classes, and the address and port helpers give per-type defaults.
 */
package app.detect;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.model.VWifiInfo;
import com.dalterex.app.core.modules.base.service.ConfigMgr;
import com.dalterex.app.core.modules.base.service.PhoneService;
import com.dalterex.app.core.modules.camera.AbsDeviceRouter;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.AbsDevApiSender;
import com.dalterex.app.core.modules.camera.service.DftDevApiSender;
import com.dalterex.libs.transport.model.ApiJsonResponse;
import com.dalterex.libs.transport.model.ApiResponse;
import com.dalterex.libs.transport.model.XmlResponse;

import app.allwin.AllWinDeviceRouter;
import app.allwin.DeviceHelper;
import app.allwin.ScreenSaverSender;
import app.bytes.Logger;
import app.bytes.NamedThread;
import app.util.StringUtils;
import app.bytes.ThreadUtils;
import app.protocol.CameraRequest;
import app.protocol.CameraResponse;
import app.camera.device.CameraApiSender;
import app.camera.device.CameraRouter;
import app.camera.device.DeviceUtils;
import app.camera.mstar.DeviceModelDetector;
import app.camera.mstar.MStarDeviceRouter;
import app.camera.mstar.MStarDevApiSender;
import app.core.AppCore;
import app.devattr.DevType10ApiSender;
import app.devattr.DevType10Router;
import app.device.jieli.GoPlusDevApiSender;
import app.device.jieli.GoPlusDeviceRouter;
import app.device.jieli.GoPlusManager;
import app.device.jieli.GoPlusSpDetector;
import app.device.jieli.GoPlusUtils;
import app.huiying.DevType9ApiSender;
import app.huiying.DevType9Helper;
import app.huiying.DevType9Router;
import app.jieli.CapabilityProvider;
import app.jieli.JieLiDeviceRouter;
import app.jieli.JieLiDevApiSender;
import app.jieli.JieliManager;
import app.jieli.JieliUtils;
import app.nello.NelloDevApiSender;
import app.nello.NelloDeviceRouter;
import app.nello.NelloSocketManager;
import app.nello.NelloUtils;
import app.nvt.NvtDevApiSender;
import app.nvt.NvtDeviceHelper;
import app.nvt.NvtDeviceRouter;
import app.nvt.NvtUtils;
import app.transport.parser.apitype6.ApiType6ResponseParser;
import app.transport.parser.apitype3.ApiType3ResponseParser;
import app.transport.http.HttpRequest;
import app.transport.parser.apitype9.ApiType10ResponseParser;
import app.transport.parser.apitype9.ApiType9ResponseParser;
import app.transport.parser.apitype2.ApiType2ResponseParser;
import app.transport.parser.apitype1.MenuXmlParser;
import app.transport.parser.HttpCallback;
import app.util.AppUtils;

import tortenia.com.GPCamLib.CamWrapper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * Holds one shared set of candidate type codes and the probe for each code. The probe methods
 * block the calling thread, for up to fifteen seconds in detectGoPlus.
 */
public class SocCameraDetector {

    public static final String TAG = "SocCameraDetector";

    /**
     * Code for a device that was not recognised. detectSocType returns it inside a SocDetectInfo
     * when nothing answers, and getTypeByIp returns it for an address that matches no rule.
     */
    public static final int UNKNOW_DEVICE_TYPE = -1;

    /**
     * Candidate type codes for the parallel search in detectSocType. resetTypes refills the set
     * and detectByType empties it when probing type 7, so its contents depend on whichever of
     * these calls ran last.
     */
    public Set<Integer> mResults = new HashSet<>();

    /**
     * Runs the single probe for one type code and logs any non-null result. Codes without a case,
     * for example 0 or 8, give null without any I/O. The codes match those used by createRouter,
     * createApiSender and getDeviceIp.
     */
    public final SocDetectInfo detectByType(int devType) {
        SocDetectInfo detectInfo = null;
        switch (devType) {
            case 1:
                detectInfo = detectNvt();
                break;
            case 2:
                detectInfo = detectMstar();
                break;
            case 3:
                detectInfo = detectWifiCgi();
                break;
            case 4:
                detectInfo = detectApSsid();
                break;
            case 5:
                detectInfo = detectLinkInfo();
                break;
            case 6:
                detectInfo = detectAllwin();
                break;
            case 7:
                // Probing type 7 empties the candidate set before the probe itself runs.
                mResults.clear();
                detectInfo = detectGoPlus();
                break;
            case 9:
                detectInfo = detectHuiying();
                break;
            case 10:
                detectInfo = detectAttrGateway();
                break;
            default:
                break;
        }

        if (detectInfo != null) {
            Logger.verbose(TAG, detectInfo.toString());
        }
        return detectInfo;
    }

    /**
     * Two-stage search. A non-negative devType is first probed on the calling thread and returned
     * at once if it is recognised. Otherwise the candidate set is rebuilt with resetTypes(false),
     * the code already tried is removed, and each remaining code is probed on its own thread. The
     * method shares its lock with detectDevice, so only one search runs per detector at a time.
     */
    public synchronized SocDetectInfo detectSocType(int devType) {
        if (devType >= 0) {
            SocDetectInfo info = detectByType(devType);
            if (info != null && info.devType != UNKNOW_DEVICE_TYPE) {
                return info;
            }
        }
        resetTypes(false);
        // Removing the code stops it from being probed twice. For a negative devType such as -1,
        // nothing matches and the set is left as it is.
        mResults.remove(devType);
        // Probe the remaining types in parallel and take the first one that answers
        List<SocDetectResult> detectResults = new ArrayList<>();
        // Iterates over a copy because the type 7 probe clears mResults while these threads are
        // being started or running.
        for (final Integer devtype : new ArrayList<>(mResults)) {
            final SocDetectResult detectResult = new SocDetectResult();
            detectResult.code = devtype;
            detectResults.add(detectResult);
            NamedThread t = new NamedThread("detectSocType_" + devtype) {
                @Override
                public void vrun() {
                    // A probe that throws leaves success false, so the poll loop below keeps
                    // waiting on it until the ten-second limit.
                    detectResult.info = detectSocTypeOf(SocCameraDetector.this, detectResult.code);
                    detectResult.success = true;
                }
            };
            t.start();
        }
        long started = System.currentTimeMillis();
        // Polls every 200 ms for at most 10 s. The loop ends early once every probe has finished
        // without a match, because each finished miss is removed from the list. For example, if
        // eight candidates all answer null after 3 s, the list empties on the next poll and the
        // unknown result is returned without waiting the full 10 s.
        while (System.currentTimeMillis() - started < 10 * 1000 && !detectResults.isEmpty()) {
            ThreadUtils.sleep(200);
            Iterator<SocDetectResult> iterator = detectResults.iterator();
            while (iterator.hasNext()) {
                SocDetectResult rs = iterator.next();
                // Results are checked in list order, so if several probes have finished by the
                // same poll, the one started earliest wins. Returning here does not wait for the
                // other threads.
                if (rs.success && rs.info != null &&
                        rs.info.devType != UNKNOW_DEVICE_TYPE) {
                    Logger.info(TAG, "dev checked type: " + rs.info.devType);
                    // Probes that set no address get the phone's local host address from SocUtils.
                    // The type 5 socket probe is one of these.
                    if (StringUtils.isEmpty(rs.info.ipaddr)) {
                        rs.info.ipaddr = SocUtils.getLocalHostIp();
                    }
                    return rs.info;
                } else if (rs.success) {
                    iterator.remove();
                }
            }
        }
        // Reached on timeout or when every probe missed. Callers get a non-null object with
        // devType -1, not null.
        SocDetectInfo detectInfo = new SocDetectInfo();
        detectInfo.devType = UNKNOW_DEVICE_TYPE;
        return detectInfo;
    }

    /**
     * Static bridge that the anonymous probe threads use to call detectByType on the given
     * detector.
     */
    public static SocDetectInfo detectSocTypeOf(SocCameraDetector detector, int code) {
        return detector.detectByType(code);
    }

    /**
     * Uses the device's stored devType as the first guess. It holds the same monitor as
     * detectSocType; Java monitors are reentrant, so the nested synchronized call does not block.
     */
    public synchronized SocDetectInfo detectDevice(Device device) {
        return detectSocType(device.devType);
    }
    /**
     * Maps devApiType to its router. Codes without a case, including 8, give null, so callers must
     * handle a missing router.
     */
    public AbsDeviceRouter createRouter(Context context, Device device) {
        AbsDeviceRouter router = null;
        switch (device.devApiType) {
            case 1:
                router = new NvtDeviceRouter(context);
                break;
            case 2:
                router = new MStarDeviceRouter(context);
                break;
            case 3:
                router = new CameraRouter(context);
                break;
            case 4:
                router = new JieLiDeviceRouter(context);
                break;
            case 5:
                router = new NelloDeviceRouter(context);
                break;
            case 6:
                router = new AllWinDeviceRouter(context);
                break;
            case 7:
                router = new GoPlusDeviceRouter(context);
                break;
            case 9:
                router = new DevType9Router(context);
                break;
            case 10:
                router = new DevType10Router(context);
                break;
            default:
                break;
        }
        return router;
    }

    /**
     * Besides choosing the sender, types 1, 2, 3, 5, 6 and 9 also replace device.cmdMap as a side
     * effect. Unknown types get DftDevApiSender, while createRouter returns null for them.
     */
    public AbsDevApiSender createApiSender(Device device) {
        AbsDevApiSender sender;
        switch (device.devApiType) {
            case 1:
                sender = new NvtDevApiSender();
                device.cmdMap = NvtDeviceHelper.createForAppMode(device);
                break;
            case 2:
                sender = new MStarDevApiSender();
                device.cmdMap = DeviceModelDetector.resolveCommandSet(device);
                break;
            case 3:
                sender = new CameraApiSender();
                device.cmdMap = DeviceUtils.chooseSender(device);
                break;
            case 4:
                sender = new JieLiDevApiSender();
                break;
            case 5:
                sender = new NelloDevApiSender();
                device.cmdMap = NelloUtils.createCmdMap();
                break;
            case 6:
                sender = new ScreenSaverSender();
                device.cmdMap = DeviceHelper.createConfig(device);
                break;
            case 7:
                sender = new GoPlusDevApiSender();
                break;
            case 9:
                sender = new DevType9ApiSender();
                device.cmdMap = DevType9Helper.createCmdMap(device);
                break;
            case 10:
                sender = new DevType10ApiSender();
                break;
            default:
                sender = new DftDevApiSender();
                break;
        }
        return sender;
    }
    /**
     * Asks host for its attributes at /app/getdeviceattr. The response is cast to ApiJsonResponse,
     * which relies on ApiType10ResponseParser producing that type. A reply counts as type 10 only
     * if its JSON carries a non-empty uuid, and the host string becomes ipaddr. A failed reply, or
     * one without a uuid, gives null.
     */
    @Nullable
    public final SocDetectInfo detectByAttr(String host) {
        final SocDetectInfo detectInfo = null;
        String url = String.format("http://%s/app/getdeviceattr", host);
        ApiType10ResponseParser callback = new ApiType10ResponseParser();
        ApiResponse response = request(url, callback);
        if (response != null && response.isSuccess()) {
            JSONObject jsonObject = ((ApiJsonResponse) response).json;
            final SocDetectInfo detectInfoX = new SocDetectInfo();
            detectInfoX.uuid = jsonObject.optString("uuid");
            if (!StringUtils.isEmpty(detectInfoX.uuid)) {
                detectInfoX.devType = 10;
                detectInfoX.fwver = jsonObject.optString("softver");
                detectInfoX.ssid = jsonObject.optString("ssid");
                detectInfoX.bssid = jsonObject.optString("bssid");
                detectInfoX.ipaddr = host;
                return detectInfoX;
            }

        }
        return detectInfo;
    }

    public final SocDetectInfo detectHuiying() {
        String hostIp = AppUtils.getGatewayIp(AppCore.getInstance().context);
        if (StringUtils.isEmpty(hostIp)) {
            hostIp = "192.168.201.1";
        } else if (!hostIp.equals("192.168.201.1")) {
            return null;
        }
        final SocDetectInfo detectInfo = null;
        ApiType9ResponseParser callback = new ApiType9ResponseParser();
        String url = String.format(SocConstants.DETECTOR_URL_HUIYING, hostIp);
        ApiResponse response = request(url, callback);
        if (response != null) {
            ApiJsonResponse data = (ApiJsonResponse) response;
            if (data.isSuccess()) {
                JSONObject jsonObject = data.json;
                if (jsonObject != null) {
                    String value = jsonObject.optString("value");
                    if (!StringUtils.isEmpty(value)) {
                        // The value must contain exactly one colon, in the form ssid:password. For
                        // example, "CAM01:12345678" splits into ssid "CAM01" and password
                        // "12345678", while a password that contains a colon gives three parts and
                        // the probe misses.
                        String[] validations = value.split(":");
                        if (validations.length == 2) {
                            final SocDetectInfo detectInfoX = new SocDetectInfo();
                            detectInfoX.ipaddr = hostIp;
                            detectInfoX.devType = 9;
                            detectInfoX.ssid = validations[0];
                            detectInfoX.password = validations[1];
                            // DevType9Helper completes the info using the same host and parser.
                            return DevType9Helper.completeDeviceInfo(hostIp, detectInfoX, callback);
                        }
                    }
                }
            }
            // Logged for every response that did not produce a device, including successful
            // replies whose value was unusable.
            Logger.info(TAG, url + "\n" + data.body);
        }
        return detectInfo;
    }

    public final SocDetectInfo detectNvt() {
        final SocDetectInfo detectInfo = null;
        MenuXmlParser callback = new MenuXmlParser();
        String url = SocConstants.DETECTOR_URL_NVT;
        ApiResponse response = request(url, callback);
        if (response != null && response.isSuccess()) {
            XmlResponse data = (XmlResponse) response;
            final SocDetectInfo detectInfoX = new SocDetectInfo();
            detectInfoX.ipaddr = "192.168.1.254";
            detectInfoX.ssid = NvtUtils.getElementText(data, "SSID");
            if (!StringUtils.isEmpty(detectInfoX.ssid)) {
                detectInfoX.devType = 1;
                detectInfoX.password = NvtUtils.getElementText(data, "PASSPHRASE");
                return NvtDeviceHelper.fetchRemoteConfig(detectInfoX, callback);
            } else if (NvtUtils.getStatus(data) == -22) {
                // Sends the logout URL, ignores its reply and waits 3 s before asking again. This
                // path therefore takes at least 3 s plus up to two request timeouts.
                request(SocConstants.DETECTOR_URL_NVT_LOGINOUT, callback);
                ThreadUtils.sleep(3 * 1000);
                response = request(url, callback);
                if (response != null && response.isSuccess()) {
                    data = (XmlResponse) response;
                    Logger.info(TAG, url + "\n" + data.body);
                    detectInfoX.ipaddr = "192.168.1.254";
                    detectInfoX.ssid = NvtUtils.getElementText(data, "SSID");
                    if (!StringUtils.isEmpty(detectInfoX.ssid)) {
                        detectInfoX.devType = 1;
                        detectInfoX.password = NvtUtils.getElementText(data, "PASSPHRASE");
                        return NvtDeviceHelper.fetchRemoteConfig(detectInfoX, callback);
                    }
                }
            } else if (NvtUtils.getStatus(data) < 0) {
                // The module named module_phone is cast to PhoneService and used without a null
                // check, so it must be registered. On this path the SSID comes from the phone's
                // connected network and no password is set.
                final PhoneService phoneService = (PhoneService) DalterexSDK.getModule("module_phone");
                final VWifiInfo wifiInfo = phoneService.netMgr.getCurrWifi();
                if (null != wifiInfo) {
                    final String ssid = app.util.StringUtils.cleanSsid(wifiInfo.ssid);
                    if (!StringUtils.isEmpty(ssid)) {
                        detectInfoX.devType = 1;
                        detectInfoX.ssid = ssid;
                        return NvtDeviceHelper.fetchRemoteConfig(detectInfoX, callback);
                    }
                }
            }
        }
        return detectInfo;
    }

    /**
     * Probes the current SocConstants.dft_ipaddr_mstar. If that fails, it swaps the field to the
     * other of the two NPD addresses and tries once more. The swap is global and persists, so
     * later calls to getMstarSsidUrl and getDeviceIp(2) use the address tried last. A null
     * response, as sendRequest returns after an exception, skips the retry.
     */
    public final SocDetectInfo detectMstar() {
        SocDetectInfo detectInfo = null;
        String url = SocConstants.getMstarSsidUrl();
        ApiType2ResponseParser callback = new ApiType2ResponseParser();
        ApiResponse response = request(url, callback);
        if (response != null) {
            if (response.isSuccess() && !StringUtils.isEmpty(response.body)) {
                final SocDetectInfo detectInfoX = new SocDetectInfo();
                detectInfoX.ipaddr = SocConstants.dft_ipaddr_mstar;
                detectInfoX.devType = 2;
                // The key is lowercased before lookup, so it matches only when the parser stores
                // its keys in lower case.
                detectInfoX.ssid = response.values.get("Net.WIFI_AP.SSID".toLowerCase());
                detectInfo = DeviceModelDetector.detectDeviceModel(detectInfoX, callback);
            } else {
                // Retry on the other default address
                SocConstants.dft_ipaddr_mstar = SocConstants.dft_ipaddr_mstar.equals(
                        SocConstants.DFT_IPADDR_NPD_1) ? SocConstants.DFT_IPADDR_NPD_2 :
                        SocConstants.DFT_IPADDR_NPD_1;
                response = request(SocConstants.getMstarSsidUrl(), callback);
                if (response != null && response.isSuccess() && !StringUtils.isEmpty(response.body)) {
                    final SocDetectInfo detectInfoX = new SocDetectInfo();
                    detectInfoX.ipaddr = SocConstants.dft_ipaddr_mstar;
                    detectInfoX.devType = 2;
                    detectInfoX.ssid = response.values.get("Net.WIFI_AP.SSID".toLowerCase());
                    detectInfo = DeviceModelDetector.detectDeviceModel(detectInfoX, callback);
                }
            }
        }
        // DeviceModelDetector must leave a non-empty ssid or fwver. Otherwise the probe counts as
        // a miss and returns null.
        if (detectInfo != null && (!StringUtils.isEmpty(detectInfo.ssid) || !StringUtils.isEmpty(
                detectInfo.fwver))) {
            return detectInfo;
        }
        return null;
    }

    /**
     * Connects NelloSocketManager and waits up to 3 s, checking every 200 ms (15 checks), for it
     * to report a deviceId. That id becomes the ssid. ipaddr stays unset, so detectSocType later
     * fills it with the local host address.
     */
    public final SocDetectInfo detectLinkInfo() {
        final SocDetectInfo detectInfo = null;
        final boolean webSocketConnected = NelloSocketManager.getInstance().connect(null);
        if (webSocketConnected) {
            int expired = 3 * 1000;
            while (expired > 0) {
                if (!StringUtils.isEmpty(
                        NelloSocketManager.getInstance().deviceId)) {
                    break;
                }
                ThreadUtils.sleep(200);
                expired -= 200;
            }
            if (!StringUtils.isEmpty(NelloSocketManager.getInstance().deviceId)) {
                final SocDetectInfo detectInfoX = new SocDetectInfo();
                detectInfoX.devType = 5;
                detectInfoX.ssid = NelloSocketManager.getInstance().deviceId;
                return detectInfoX;
            }
        }
        return detectInfo;
    }

    /**
     * Works over the JieliManager command channel, not HTTP, and returns null at once if that
     * channel is not connected. APP_ACCESS, sent with type 0 and the app version, must succeed
     * first. The AP credentials are read next, and the STA credentials if the AP pair is unusable.
     * A pair is accepted only with a non-empty SSID and a password that is neither empty nor the
     * literal text "(null)".
     */
    public final SocDetectInfo detectApSsid() {
        SocDetectInfo detectInfo = null;
        if (JieliManager.getInstance().isConnected()) {
            boolean cardSettingSupported = false;
            ArrayMap<String, String> params = new ArrayMap<>();
            params.put("type", "0");
            params.put("ver", ConfigMgr.appInfo.appVersion);
            final CameraRequest checkRequest = CameraRequest.create("APP_ACCESS", params);
            final CameraResponse checkResponse = JieliManager.getInstance()
                    .sendCommand(checkRequest);
            if (checkResponse.isSuccess()) {
                cardSettingSupported = true;
            }
            if (cardSettingSupported) {
                final SocDetectInfo detectInfoX = new SocDetectInfo();
                detectInfoX.devType = 4;
                boolean cardOK = false;
                CameraRequest request;
                CameraResponse response;
                request = CameraRequest.create("AP_SSID_INFO");
                response = JieliManager.getInstance().sendCommand(request);
                if (response.isSuccess()) {
                    detectInfoX.ssid = JieliUtils.getStringOrEmpty(response.info.getParams(),
                            "ssid");
                    detectInfoX.password =
                            JieliUtils.getStringOrEmpty(response.info.getParams(), "pwd");
                    if (!StringUtils.isEmpty(detectInfoX.password)
                            && !detectInfoX.password.equals("(null)") &&
                            !StringUtils.isEmpty(detectInfoX.ssid)) {
                        cardOK = true;
                    }
                }
                if (!cardOK) {
                    // A successful STA reply overwrites both fields, so AP and STA values are
                    // never mixed in the accepted result.
                    request = CameraRequest.create("STA_SSID_INFO");
                    response = JieliManager.getInstance().sendCommand(request);
                    if (response.isSuccess()) {
                        detectInfoX.ssid = JieliUtils.getStringOrEmpty(response.info.getParams(),
                                "ssid");
                        detectInfoX.password =
                                JieliUtils.getStringOrEmpty(response.info.getParams(), "pwd");
                        if (!StringUtils.isEmpty(detectInfoX.password)
                                && !detectInfoX.password.equals("(null)") &&
                                !StringUtils.isEmpty(detectInfoX.ssid)) {
                            cardOK = true;
                        }
                    }
                }
                if (cardOK) {
                    // Reached only when a credential pair passed the checks above.
                    // CapabilityProvider then fills the rest of the info.
                    CapabilityProvider.fillDeviceInfo(detectInfoX, null);
                    return detectInfoX;
                }
            }
        }
        return detectInfo;
    }

    public final SocDetectInfo detectWifiCgi() {
        SocDetectInfo detectInfo = null;
        String hostIP = AppUtils.getGatewayIp(AppCore.getInstance().context);
        if (StringUtils.isEmpty(hostIP)) {
            hostIP = "192.168.0.1";
        }
        String url = String.format("http://%s/cgi-bin/hisnet/getwifi.cgi?", hostIP);
        ApiType3ResponseParser callback = new ApiType3ResponseParser();
        ApiResponse response = request(url, callback);
        if (response != null) {
            ApiJsonResponse data = (ApiJsonResponse) response;
            if (data.isSuccess() && data.values != null &&
                    data.values.size() > 0) {
                final SocDetectInfo detectInfoX = new SocDetectInfo();
                detectInfoX.ipaddr = "192.168.0.1";
                detectInfoX.devType = 3;
                detectInfoX.ssid = data.values.get("wifissid");
                detectInfoX.password = data.values.get("wifikey");
                return DeviceUtils.fillDeviceInfo(hostIP, detectInfoX, callback);
            }
            Logger.info(TAG, url + "\n" + data.body);
        }
        return detectInfo;
    }

    public final SocDetectInfo detectAttrGateway() {
        String host = AppUtils.getGatewayIp(AppCore.getInstance().context);
        if (StringUtils.isEmpty(host)) {
            host = "192.168.169.1";
        }
        return detectByAttr(host);
    }

    /**
     * A reply counts as type 6 only if its JSON has a non-empty Version. Optional fields are then
     * applied in order, so wifi_ssid, read last, wins over the mac-based ssid. For example, mac
     * "aa:bb" with wifi_ssid "CAR_01" gives bssid and uuid "aa:bb" and ssid "CAR_01". Without
     * wifi_ssid, the ssid is "aa:bb".
     */
    public final SocDetectInfo detectAllwin() {
        SocDetectInfo detectInfo = null;
        ApiType6ResponseParser callback = new ApiType6ResponseParser();
        ApiResponse response = request(SocConstants.DETECTOR_URL_ALLWIN, callback);
        if (response != null && response.isSuccess()) {
            ApiJsonResponse data = (ApiJsonResponse) response;
            String fwver = data.json.optString("Version");
            if (!StringUtils.isEmpty(fwver)) {
                final SocDetectInfo detectInfoX = new SocDetectInfo();
                detectInfoX.devType = 6;
                detectInfoX.fwver = fwver;
                String product = data.json.optString("product");
                if (!StringUtils.isEmpty(product) && product.contains("@")) {
                    // product must have the form model@brand with exactly one at sign. "M5@BrandX"
                    // sets model "M5" and brand "BrandX", while more than one at sign leaves both
                    // unset.
                    String[] validations = product.split("@");
                    if (validations.length == 2) {
                        detectInfoX.model = validations[0];
                        detectInfoX.brand = validations[1];
                    }
                }
                String sp = data.json.optString("sp");
                if (!StringUtils.isEmpty(sp)) {
                    detectInfoX.sp = sp;
                }
                String mac = data.json.optString("mac");
                if (!StringUtils.isEmpty(mac)) {
                    detectInfoX.bssid = mac;
                    detectInfoX.uuid = mac;
                    if (StringUtils.isEmpty(detectInfoX.ssid)) {
                        detectInfoX.ssid = mac;
                    }
                }
                String ssid = data.json.optString("wifi_ssid");
                if (!StringUtils.isEmpty(ssid)) {
                    detectInfoX.ssid = ssid;
                    if (StringUtils.isEmpty(detectInfoX.bssid)) {
                        detectInfoX.bssid = mac;
                        detectInfoX.uuid = mac;
                    }
                }
                // DeviceHelper.identity is called with the same parser before the info is
                // returned, and its outcome does not change whether the probe succeeds.
                DeviceHelper.identity(detectInfoX, callback);
                return detectInfoX;
            }
        }
        return detectInfo;
    }

    /**
     * Connects to the address from GoPlusUtils and installs a message listener. It then requests
     * three numeric settings and the Menu.xml file, and waits up to 15 s, checking once per
     * second, for the reply to setting 768. On success the manager registers its own listener; on
     * timeout the detector's listener is removed.
     */
    public final SocDetectInfo detectGoPlus() {
        Logger.info(TAG, "detect GoPlus");

        final String ip = GoPlusUtils.getIpAddress();
        if (!GoPlusManager.getInstance().connect(ip)) {
            Logger.debug(TAG, "detect GoPlus failed, not connected.");
            return null;
        }

        // Slot 0 holds the done status, and slots 1, 2 and 3 hold the values of settings 768,
        // 36866 and 36873. The slots start empty, not null, so the equalsIgnoreCase checks below
        // need no null test.
        final String[] results = new String[]{"", "", "", ""};
        CamWrapper.getComWrapperInstance().setGoPlusMsgListener((i32CMDIndex, i32Type,
                                                                 i32Mode, i32CMDID, i32Length,
                                                                 TempBuffer) -> {
            parseGoPlusMessage(results, i32CMDIndex, i32Type,
                    i32Mode, i32CMDID,
                    i32Length,
                    TempBuffer);
        });
        CamWrapper.getComWrapperInstance().GPCamSendGetParameter(36866);
        CamWrapper.getComWrapperInstance().GPCamSendGetParameter(36873);
        CamWrapper.getComWrapperInstance().GPCamSendGetParameter(768);
        CamWrapper.getComWrapperInstance().SetGPCamSendGetParameterFile("Menu.xml");

        int waitMs = 15000;
        while (waitMs > 0) {
            if (results[0].equalsIgnoreCase("OK")) {
                break;
            }
            ThreadUtils.sleep(1000);
            waitMs -= 1000;
        }

        if (results[0].equalsIgnoreCase("OK")) {
            final SocDetectInfo detectInfoX = new SocDetectInfo();
            GoPlusSpDetector.parseDeviceInfo(detectInfoX, results);
            GoPlusManager.getInstance().registerListener();

            // If the device gave no uuid, one is generated from the connected address. The ssid
            // falls back to that uuid only if it is also empty.
            if (StringUtils.isEmpty(detectInfoX.uuid)) {
                detectInfoX.uuid = SocUtils.generateDeviceMac(new ArrayList<>(), null,
                        ip);
                if (StringUtils.isEmpty(detectInfoX.ssid)) {
                    detectInfoX.ssid = detectInfoX.uuid;
                }
            }
            Logger.debug(TAG, "detect GoPlus ok.");
            detectInfoX.devType = 7;
            return detectInfoX;
        } else {
            CamWrapper.getComWrapperInstance().removeDevMsgListener();
            Logger.debug(TAG, "detect GoPlus failed.");
        }
        return null;
    }

    /**
     * Handles one callback from CamWrapper. Only messages with type 2 and command id 0 are read;
     * their payload is a 4-byte setting id followed by the value. Other ids are logged and not
     * stored.
     */
    public static void parseGoPlusMessage(String[] results , int i32CMDIndex, int i32Type, int i32Mode, int i32CMDID, int i32Length, byte[] TempBuffer) {
        Logger.debug(TAG, "Detector [i32CMDIndex]:" + i32CMDIndex + " [i32Type]:" + i32Type + " " +
                "[i32Mode]:" + i32Mode + " [i32CMDID]:" + i32CMDID);
        if (i32Type == 2 && i32CMDID == 0) {
            // Setting id is a little-endian int in the first four bytes, the value follows
            int yData = (((int) TempBuffer[3]) & 0xff) * (256 * 256 * 256) +
                    (((int) TempBuffer[2]) & 0xff) * (256 * 256) +
                    (((int) TempBuffer[1]) & 0xff) * 256 +
                    (((int) TempBuffer[0]) & 0xff);
            Logger.debug(TAG, "SETTING ID:" + yData);
            if (i32Length > 4) {
                // The value length is the payload length minus the four id bytes. For example, a
                // 10-byte payload gives len = 10 - 4 = 6, and bytes 4 to 9 are copied.
                int len = i32Length - 4;
                if (len > 0) {
                    final char[] message = new char[len];
                    for (int i = 0; i < len; i++) {
                        if ((i + 4) >= i32Length) {
                            break;
                        }
                        // Each byte becomes one char with a code from 0 to 255, so the value is
                        // read as single-byte text.
                        message[i] = (char) (((int) TempBuffer[i + 4]) & 0xff);
                    }
                    String str = String.valueOf(message);

                    Logger.debug(TAG, "SETTING ID:" + yData + ", value:" + str);

                    // Only the three requested ids are stored, and the slot for each must match
                    // what GoPlusSpDetector.parseDeviceInfo reads.
                    if (yData == 768) {
                        results[1] = str;
                    } else if (yData == 36866) {
                        results[2] = str;
                    } else if (yData == 36873) {
                        results[3] = str;
                    }
                }
            }

            // The reply to setting 768 marks the detection as done
            if (yData == 768) {
                // Set even when the 768 payload had no value bytes, in which case slot 1 stays
                // empty.
                results[0] = "OK";
            }
        }
    }


    /**
     * Shorthand for sendRequest with a 5 s read timeout; the host argument is passed through as
     * the full URL.
     */
    public static ApiResponse request(String host, HttpCallback callback) {
        return sendRequest(host, callback, 5 * 1000);
    }

    /**
     * Opens the URL with a fixed 5 s connect timeout and the given read timeout, reads the status
     * code, and has the callback parse the body stream with that code. Any exception is logged and
     * the method returns null, which is why every probe checks for null. The connection is
     * disconnected in every case.
     */
    public static ApiResponse sendRequest(String url, HttpCallback callback, int timeout) {
        HttpRequest request = null;
        ApiResponse response = null;
        try {
            Logger.info(TAG, "start request……");
            request = HttpRequest.create(url);
            request.connectTimeout(5 * 1000);
            request.readTimeout(timeout);
            final int code = request.code();

            response = callback.parse(request.stream(), code);

            // If parse returns null, this line throws. The catch logs it, and the method still
            // returns null.
            Logger.info(TAG, url + "\n" + response.body);
        } catch (Exception e) {
            Logger.error(TAG, e);
        } finally {
            if (request != null) {
                request.disconnect();
            }
        }
        return response;
    }


    /**
     * Fills the candidate set from the app mode's devTypePriorities when set, and otherwise from a
     * built-in list. With staFirst true, the built-in list leaves out 4, 5 and 7, and type 5 is
     * added only in the onreal app mode. Only membership matters: the set keeps no order and
     * repeated codes collapse.
     */
    public final void resetTypes(boolean staFirst) {
        mResults.clear();
        Integer[] priorities = DalterexSDK.appMode.devTypePriorities;
        if (priorities != null) {
            for (int pri : priorities) {
                mResults.add(pri);
            }
        } else {
            mResults.add(1);
            mResults.add(3);
            mResults.add(2);
            mResults.add(10);
            if (!staFirst) {
                mResults.add(4);
            }
            mResults.add(9);
            if (!staFirst && AppMode.onreal == DalterexSDK.appMode) {
                mResults.add(5);
            }
            mResults.add(6);
            if (!staFirst) {
                mResults.add(7);
            }
        }
    }

    /**
     * Maps a device address to a type code. Tests run from top to bottom and the first match wins.
     * A null or empty address gives -1, and an unmatched one gives UNKNOW_DEVICE_TYPE, which is
     * also -1.
     */
    public int getTypeByIp(String ipaddr) {
        if (StringUtils.isEmpty(ipaddr)) {
            return -1;
        }
        if (ipaddr.equals("192.168.169.1") || "192.168.0.1".equals(ipaddr)) {
            return 10;
        } else if (ipaddr.equals(SocConstants.DFT_IPADDR_NPD_1) ||
                ipaddr.equals(SocConstants.DFT_IPADDR_NPD_2)) {
            return 2;
        } else if (ipaddr.equals("192.168.1.254")) {
            return 1;
        } else if (ipaddr.equals("192.168.0.1")) {
            return 3;
        } else if (ipaddr.equals("192.168.1.1")) {
            return 4;
        } else if (ipaddr.equals("192.168.10.1")) {
            return 6;
        } else if (ipaddr.equals("192.168.201.1")) {
            return 9;
        } else if (ipaddr.equals(SocConstants.DFT_IPADDR_GOPLUS)) {
            return 7;
        } else if (ipaddr.equals("192.168.1.1")) {
            return 5;
        }
        return UNKNOW_DEVICE_TYPE;
    }

    /**
     * Only types 1 and 6 have fixed ports, 3333 and 9999; every other code gives -1.
     */
    public int getPort(int devType) {
        int result = -1;
        switch (devType) {
            case 1:
                result = 3333;
                break;
            case 6:
                result = 9999;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Type 1 always uses 192.168.1.254. Every other type uses the gateway when it is known and a
     * per-type default otherwise. Type 2 reads the current dft_ipaddr_mstar, which detectMstar may
     * have switched, and type 7 asks GoPlusUtils. Codes without a case also fall back to
     * 192.168.1.254.
     */
    public String getDeviceIp(int devType) {
        String ip = (1 == devType ? null : AppUtils.getGatewayIp(
                AppCore.getInstance().context));
        if (StringUtils.isEmpty(ip)) {
            switch (devType) {
                case 1:
                    ip = "192.168.1.254";
                    break;
                case 2:
                    ip = SocConstants.dft_ipaddr_mstar;
                    break;
                case 7:
                    ip = GoPlusUtils.getIpAddress();
                    break;
                case 3:
                    ip = "192.168.0.1";
                    break;
                case 6:
                    ip = "192.168.10.1";
                    break;
                case 4:
                case 5:
                    ip = "192.168.1.1";
                    break;
                case 9:
                    ip = "192.168.201.1";
                    break;
                case 10:
                    ip = "192.168.169.1";
                    break;
                default:
                    ip = "192.168.1.254";
                    break;
            }
        }
        return ip;
    }
}
