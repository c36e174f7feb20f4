package web;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dalterex.app.ui.activity.WebActivity;

/**
 * Chrome client of the in-app web view: shows the load progress in the screen's progress bar.
 */
public class WebChromeCallback extends WebChromeClient {

    public final WebActivity activity;

    public WebChromeCallback(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (activity.progressBar == null) {
            return;
        }
        activity.progressBar.setProgress(newProgress);
        activity.progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
    }
}
