package web;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Page client of the in-app web view: pages load inside the view, and page start and finish are
 * passed on to the screen.
 */
public class WebViewCallback extends WebViewClient {

    /**
     * The screen hosting the web view.
     */
    public interface PageEvents {
        void onPageStarted(WebView view, String url, Bitmap favicon);

        void onPageFinished(WebView view, String url);
    }

    public final PageEvents events;

    public WebViewCallback(PageEvents events) {
        this.events = events;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        events.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        events.onPageFinished(view, url);
    }
}
