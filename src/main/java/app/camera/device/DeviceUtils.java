/*
 * Helpers for identifying a camera: chooseSender picks the ApiSender subclass for a device, and
 * fillDeviceInfo fills a SocDetectInfo from two HTTP queries to the device. Fields change only
 * when a response is a successful ApiJsonResponse carrying a non-empty value, and values from the
 * second query overwrite those from the first. The same SocDetectInfo object that was passed in is
 * updated and returned.
 */
package app.camera.device;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.transport.model.ApiJsonResponse;
import com.dalterex.libs.transport.model.ApiResponse;

import app.util.StringUtils;
import app.detect.SocCameraDetector;
import app.detect.SocDetectInfo;
import app.transport.parser.HttpCallback;
import sender.ApiSender;
import sender.ProviderApiSender;
import sender.AppModeApiSender;

public class DeviceUtils {
    public static ApiSender chooseSender(Device device) {
        ApiSender ret = null;
        switch (DalterexSDK.appMode) {
            case pasens:
                ret = new AppModeApiSender();
                break;
            default:
                ret = new ApiSender();
                break;
        }
        // The sp check runs after the mode switch, so a matching sp, compared without case,
        // replaces the mode's choice in every mode.
        if ("JUNTAIDA".equalsIgnoreCase(device.sp)) {
            ret = new ProviderApiSender();
        }
        return ret;
    }

    public static SocDetectInfo fillDeviceInfo(String host, SocDetectInfo socDetectInfo, HttpCallback caller) {
        //device info
        String url = String.format("http://%s/cgi-bin/hisnet/getwifi.cgi?", host);
        // A failed or non-JSON response leaves socDetectInfo as it was, and the second query still
        // runs.
        ApiResponse ret = SocCameraDetector.request(url, caller);
        if (ret instanceof ApiJsonResponse) {
            ApiJsonResponse jsonResponse = (ApiJsonResponse) ret;
            if (jsonResponse.isSuccess()) {
                // A null or empty values map is skipped, so no field is read from it.
                if (jsonResponse.values != null && jsonResponse.values.size() > 0) {
                    String temp = jsonResponse.values.get("sp");
                    if (!StringUtils.isEmpty(temp)) {
                        socDetectInfo.sp = temp;
                    }
                    temp = jsonResponse.values.get("devid");
                    if (!StringUtils.isEmpty(temp)) {
                        socDetectInfo.uuid = temp;
                    }
                    temp = jsonResponse.values.get("product");
                    if (!StringUtils.isEmpty(temp)) {
                        // The product must be exactly "model@brand": "X1@A01" gives model X1 and brand
                        // A01. "X1" or "a@b@c" leaves both fields unchanged.
                        String[] splits = temp.split("@");
                        if (splits.length == 2) {
                            socDetectInfo.model = splits[0];
                            socDetectInfo.brand = splits[1];
                        }
                    }
                }
            }
        }

        // Second query with the same field rules; any non-empty sp, devid or product here replaces
        // what the first query set.
        url = String.format("http://%s/cgi-bin/hisnet/getdeviceattr.cgi?", host);
        ret = SocCameraDetector.request(url, caller);
        if (ret instanceof ApiJsonResponse) {
            ApiJsonResponse jsonResponse = (ApiJsonResponse) ret;
            if (jsonResponse.isSuccess()) {
                if (jsonResponse.values != null && jsonResponse.values.size() > 0) {
                    String temp = jsonResponse.values.get("sp");
                    if (!StringUtils.isEmpty(temp)) {
                        socDetectInfo.sp = temp;
                    }
                    temp = jsonResponse.values.get("devid");
                    if (!StringUtils.isEmpty(temp)) {
                        socDetectInfo.uuid = temp;
                    }
                    temp = jsonResponse.values.get("product");
                    if (!StringUtils.isEmpty(temp)) {
                        String[] splits = temp.split("@");
                        if (splits.length == 2) {
                            socDetectInfo.model = splits[0];
                            socDetectInfo.brand = splits[1];
                        }
                    }
                }
            }
        }
        // ssid must be non-null here, or this throws NullPointerException. This check runs
        // last, so in luzhitong mode it overrides any sp from both responses.
        if (AppMode.luzhitong == DalterexSDK.appMode && socDetectInfo.ssid.toLowerCase().startsWith("hidvr")) {
            socDetectInfo.sp = "HUIYING";
        }
        return socDetectInfo;
    }


}
