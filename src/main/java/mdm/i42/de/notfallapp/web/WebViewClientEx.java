/*
 * Forwards finished page loads and main-frame load errors from a WebView to the one listener given
 * at construction.
 */
package mdm.i42.de.notfallapp.web;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewClientEx extends WebViewClient {
    private final WebViewClientExListener listener;

    public WebViewClientEx(WebViewClientExListener listener) {
        this.listener = listener;
    }

    /**
     * Passes view.getUrl() to the listener, not the URL of the failed request.
     */
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Only the page itself failing counts; a missing image or favicon leaves the page as it is.
        if (request.isForMainFrame())
            this.listener.onErrorLoadingPage(view.getUrl());
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        this.listener.onPageFinished(url);
    }
}
