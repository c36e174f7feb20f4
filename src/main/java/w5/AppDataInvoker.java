/*
 * Answers the page script's request for app facts: builds a JSON object from the activity's
 * package name and ConfigMgr.appInfo, then wraps it with JsRequest.reply as code 0, or as code -1
 * with no data if filling it fails.
 */
package w5;

import android.app.Activity;

import com.dalterex.app.core.modules.base.service.ConfigMgr;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GET_APP_DATA: replies the app's package, version and current language to the page script.
 */
public class AppDataInvoker {

    public String invoke(Activity activity, JsRequest request) {
        JSONObject data = new JSONObject();
        try {
            data.put("package", activity.getPackageName());
            // A null version or locale becomes an empty string, so these keys are never left out.
            data.put("appVersion", ConfigMgr.appInfo.appVersion == null ? "" : ConfigMgr.appInfo.appVersion);
            data.put("appVersionCode", ConfigMgr.appInfo.appVersionCode);
            data.put("language", ConfigMgr.appInfo.curLocale == null ? "" : ConfigMgr.appInfo.curLocale.toString());
        } catch (JSONException e) {
            return JsRequest.reply(-1, null);
        }
        return JsRequest.reply(0, data);
    }
}
