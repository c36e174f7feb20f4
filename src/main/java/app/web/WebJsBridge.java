/*
 * Exposes this object to the page's JavaScript under a fixed interface name. Each call hands in a
 * JSON request, which is parsed into a JsRequest and routed by its action to one of three
 * invokers, whose string goes back to the script. An unknown action or any exception returns null.
 * detach removes the interface.
 */
package app.web;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import app.bytes.Logger;

import w5.AppDataInvoker;
import w5.InnerViewInvoker;
import w5.JsRequest;
import w5.ThirdAppInvoker;

public class WebJsBridge {
    public static final String TAG = "JavaScriptHandler";
    public Activity activity;
    public WebView webView;

    public WebJsBridge(Activity act, WebView webView) {
        this.activity = act;
        this.webView = webView;
        this.webView.addJavascriptInterface(this, "DalterexJavaScriptHandler");
    }

    /**
     * Only methods with this annotation are visible to scripts, and WebView calls them on its own
     * background thread, not the UI thread.
     */
    @JavascriptInterface
    public String commWebInvokeAppJsInterface(String jsonString) {
        try {
            JsRequest request = new JsRequest(jsonString);
            if (request.isAction("ACTIVATE_THIRD_APP")) {
                return new ThirdAppInvoker().invoke(activity, request);
            } else if (request.isAction("ACTIVATE_INNER_VIEW")) {
                return new InnerViewInvoker().invoke(activity, request);
            } else if (request.isAction("GET_APP_DATA")) {
                return new AppDataInvoker().invoke(activity, request);
            }
        } catch (Exception e) {
            // Only the raw input is logged, not the exception.
            Logger.w(TAG, "commWebInvokeAppJavascriptInterface(): " + jsonString);
        }
        return null;
    }

    public void detach() {
        webView.removeJavascriptInterface("DalterexJavaScriptHandler");
    }
}
