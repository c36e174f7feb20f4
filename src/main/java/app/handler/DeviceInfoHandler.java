/*
 * Handles basic device information. onResponse updates the Device from successful XML replies:
 * free SD space and the rounded card capacity, the MAC used as the device id (saved when it
 * changes), the supported-command set, and the model and brand split out of a model string.
 * getRequestArg builds set commands for language, date, time and theme by appending a value to the
 * prefix from buildCommand, and stores the result in request.cmd.
 */
package app.handler;

import app.camera.filelist.SupportCmdParser;
import app.detect.SocUtils;
import app.nvt.NvtUtils;
import app.util.StringUtils;
import app.util.UrlUtils;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.ConfigMgr;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.libs.transport.model.ApiRequest;
import com.dalterex.libs.transport.model.ApiResponse;
import com.dalterex.libs.transport.model.XmlResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DeviceInfoHandler extends AbstractCmdHandler {
    public SupportCmdParser supportCmdParser = new SupportCmdParser();

    @Override
    public void onResponse(AbsApi api, ApiResponse rsp) {
        if (rsp instanceof XmlResponse && rsp.code == 0) {
            XmlResponse docRsp = (XmlResponse) rsp;
            if (docRsp.document == null) {
                return;
            }
            Device device = (Device) rsp.device;
            DeviceParamInfo paramInfo = device.params;

            switch (api) {
                case Basic_Device_GetBaseinfo:
                    // 获取sdcard剩余空间
                    long sdFree = NvtUtils.getValue(docRsp);
                    paramInfo.sdFree = sdFree;
                    // The total adds the freshly read free space to whatever sdUsed is already
                    // stored, so it is only as current as that earlier value.
                    long sdcardTotal = paramInfo.sdUsed + paramInfo.sdFree;
                    long sdCap = UrlUtils.roundCapacity(sdcardTotal);
                    // The capacity only ever grows, because a rounded total below the stored
                    // capacity is ignored.
                    if (device.sdCapacity < sdCap) {
                        device.sdCapacity = sdCap;
                    }
                    break;
                case Basic_Device_GetMac:
                    String mac = NvtUtils.getStringValue(docRsp);
                    // An empty value, or one of five characters or fewer, is ignored, and a
                    // case-insensitive match with the current id skips the save.
                    if (!StringUtils.isEmpty(mac) && mac.length() > 5) {
                        if (!mac.equalsIgnoreCase(device.devUuid)) {
                            device.devUuid = mac;
                            // The changed id is written through the CameraService device DAO.
                            CameraService cameraService = DalterexSDK.getModule(CameraService.class);
                            cameraService.devDao.save(device);
                        }
                    }
                    break;
                case Basic_Device_GetSupportCmd:
                    supportCmdParser.parseSupportCmdSet(device, docRsp.document);
                    break;
                case Basic_GetModel:
                    String model = NvtUtils.getStringValue(docRsp);
                    // The model string is split on @. "M1@B2" sets the model and brand. "M1@NA@S3"
                    // sets sp to S3, and because the brand is NA it is replaced by sp. Any other
                    // part count leaves all three fields unchanged.
                    if (!StringUtils.isEmpty(model) && model.contains("@")) {
                        String parts[] = model.split("@");
                        if (parts.length == 2) {
                            device.model = parts[0];
                            device.brand = parts[1];
                        } else if (parts.length == 3) {
                            device.model = parts[0];
                            device.brand = parts[1];
                            device.sp = parts[2];
                            if ("NA".equalsIgnoreCase(device.brand) && !StringUtils.isEmpty(device.sp)) {
                                device.brand = device.sp;
                            }
                        }
                        // This runs for any string that contains @, even when the part count
                        // matched neither branch.
                        SocUtils.prefixDevUuid(device, true);
                    }
                    break;
            }
        }
    }

    @Override
    public String getRequestArg(AbsApi api, ApiRequest request) {
        Device device = (Device) request.device;
        DeviceParamInfo paramInfo = device.params;
        String cmdStr = buildCommand(api, device);
        switch (api) {
            case Basic_Device_SetLanguage:
                // Sends the position of the first code contained in the upper-cased locale
                // language, e.g. "fr" gives 1. Portuguese, Japanese and Chinese (by country) are
                // mapped to their list codes first. No match sends 0, the first entry.
                final String languageArray[] = new String[]{"EN", "FR", "ES", "PO", "DE", "IT", "SC", "TC", "RU", "JP"};
                int arg = 0;
                // Uses the app's current locale from ConfigMgr rather than the system default.
                String language = ConfigMgr.appInfo.curLocale.getLanguage().toUpperCase();
                String country = ConfigMgr.appInfo.curLocale.getCountry().toUpperCase();
                if ("PT".equals(language)) {
                    language = "PO";
                } else if ("JA".equals(language)) {
                    language = "JP";
                } else if ("ZH".equals(language)) {
                    language = ("TW".equals(country) || "HK".equals(country) || "MO".equals(country)) ? "TC" : "SC";
                }
                for (int i = 0; i < languageArray.length; ++i) {
                    // This uses contains rather than equals, and the first hit in array order
                    // wins.
                    if (language.contains(languageArray[i])) {
                        arg = i;
                        break;
                    }
                }
                cmdStr = cmdStr + arg;
                break;
            case Basic_Device_SetDate:
                // Date and time come from the local clock in the default time zone, with US-locale
                // digits, and go out as two separate commands.
                cmdStr = cmdStr + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
                break;
            case Basic_Device_SetTime:
                cmdStr = cmdStr + new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date());
                break;
            case Basic_Device_SetTheme:
                // Appends the theme option at the stored index, so that index must be within
                // themeOptions.
                cmdStr = cmdStr + device.params.themeOptions[device.params.theme];
                break;
        }
        // An api outside the switch gets just the prefix.
        request.cmd = cmdStr;
        return "";
    }
}
