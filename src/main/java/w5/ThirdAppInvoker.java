package w5;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import app.bytes.Logger;

/**
 * ACTIVATE_THIRD_APP: opens another app, by its launch screen ("package") or by a link it handles
 * ("url"). Replies code 0 when a screen was started, -1 otherwise.
 */
public class ThirdAppInvoker {

    public String invoke(Activity activity, JsRequest request) {
        String pkg = request.getParam("package");
        String url = request.getParam("url");
        Intent intent = null;
        if (!url.isEmpty()) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (!pkg.isEmpty()) {
                intent.setPackage(pkg);
            }
        } else if (!pkg.isEmpty()) {
            intent = activity.getPackageManager().getLaunchIntentForPackage(pkg);
        }
        if (intent == null) {
            return JsRequest.reply(-1, null);
        }
        try {
            activity.startActivity(intent);
            return JsRequest.reply(0, null);
        } catch (Exception e) {
            Logger.w("ThirdAppInvoker", "cannot open " + pkg + " " + url);
            return JsRequest.reply(-1, null);
        }
    }
}
