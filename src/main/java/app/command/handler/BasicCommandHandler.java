/*
 * Handles the basic device commands. Successful JSON replies to the base-info query go to BasicOps
 * for parsing. buildParam supplies the parameter text for logon, logout and date setting. Every
 * other api gets an empty parameter, and its replies are ignored.
 */
package app.command.handler;

import app.command.parser.BasicOps;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.transport.model.ApiJsonResponse;
import com.dalterex.libs.transport.model.ApiResponse;
import com.dalterex.libs.transport.model.ApiRequest;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Map;

public class BasicCommandHandler extends BaseCommandHandler {

    public BasicOps basicOps = new BasicOps();


    public BasicCommandHandler()
    {
    }

    @Override
    public void onResponse(AbsApi api, ApiResponse response) {
        // Only code 0 JSON replies with a non-null value map are parsed; everything else is
        // dropped without effect.
        if (response instanceof ApiJsonResponse && response.code == 0) {
            Map<String, String> map = ((ApiJsonResponse) response).values;
            if (map == null) {
                return;
            }
            Device device = (Device) response.device;
            switch (api) {
                case Basic_Device_GetBaseinfo:
                    basicOps.parseBaseInfo(device,map);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public String buildParam(AbsApi api, ApiRequest logger) {
        // device is only dereferenced in the logon and logout cases, so the other apis do not
        // touch it.
        Device device = (Device) logger.device;
        switch (api) {
            case Basic_Auth_Logon:
            case Basic_Auth_Logout:
                return device.appIp;
            case Basic_Device_SetDate:
                //格式: yyyyMMddHHmmss
                Calendar calendar = new GregorianCalendar();
                // Uses the current time in the default time zone; Calendar.MONTH is zero-based,
                // hence the +1, and Locale.US keeps the digits ASCII, e.g. a month field of 0 is
                // sent as 01.
                return String.format(Locale.US, "%04d%02d%02d%02d%02d%02d", new Object[]{calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),
                        calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                        calendar.get(Calendar.SECOND)});
            default:
                return "";
        }
    }
}
