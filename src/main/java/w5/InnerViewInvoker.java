package w5;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

import java.util.Iterator;

import app.bytes.Logger;

/**
 * ACTIVATE_INNER_VIEW: opens one of this app's screens, named by its class ("view", a full name
 * or one relative to the app package such as ".ui.activity.AppAboutActivity"), with the string
 * extras in "extras". Replies code 0 when the screen was started, -1 otherwise.
 */
public class InnerViewInvoker {

    public String invoke(Activity activity, JsRequest request) {
        String view = request.getParam("view");
        if (view.isEmpty()) {
            return JsRequest.reply(-1, null);
        }
        if (view.startsWith(".")) {
            view = activity.getPackageName() + view;
        }
        Intent intent = new Intent();
        intent.setClassName(activity, view);
        JSONObject extras = request.params.optJSONObject("extras");
        if (extras != null) {
            Iterator<String> keys = extras.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                intent.putExtra(key, extras.optString(key));
            }
        }
        try {
            activity.startActivity(intent);
            return JsRequest.reply(0, null);
        } catch (Exception e) {
            Logger.w("InnerViewInvoker", "cannot open view " + view);
            return JsRequest.reply(-1, null);
        }
    }
}
