/*
 * Shows the link passed under EXTRA_LINK_KEY in a WebView set up for video chat, with a progress
 * bar visible until a page finishes. The activity passes itself as the listener to
 * WebViewClientEx. onPageFinished hides the progress bar, and onErrorLoadingPage replaces the page
 * with an error page bundled in the raw resources.
 */
package mdm.i42.de.notfallapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import mdm.i42.de.notfallapp.web.WebChromeClientEx;
import mdm.i42.de.notfallapp.web.WebViewClientEx;
import mdm.i42.de.notfallapp.web.WebViewClientExListener;

public class VideoChatWebViewActivity extends AppCompatActivity implements WebViewClientExListener {

    ProgressBar progressBar;

    WebView webView;

    private static final String HTML_FALLBACK_URI = "file:///android_res/raw/load_error.html";

    public static final String EXTRA_LINK_KEY = "extra_video_chat_link_key";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_chat_web_view);
        progressBar = findViewById(R.id.video_chat_progress_bar);

        webView = findViewById(R.id.video_chat_web_view);

        // Must run before loadUrl so that the settings, the user agent and both clients apply to
        // the first load.
        setupWebView();

        // Null if the starting intent carried no link under EXTRA_LINK_KEY.
        String link = getIntent().getStringExtra(EXTRA_LINK_KEY);

        webView.loadUrl(link);
    }

    private void setupWebView() {

        WebSettings webSettings = webView.getSettings();
        webSettings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        webSettings.setAllowFileAccess(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(false);
        webSettings.setDomStorageEnabled(true);
        // Lets the page start audio and video without a tap, which a call page needs to play
        // incoming media.
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setAllowContentAccess(true);
        // With file access and file-URL cross access off, pages cannot read local files through
        // file URLs.
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // Keeps the WebView's default user agent and only appends " i42App" after a space.
        String oldUserAgent = webView.getSettings().getUserAgentString();
        webView.getSettings().setUserAgentString(oldUserAgent + " i42App");

        webView.setWebViewClient(new WebViewClientEx(this));
        webView.setWebChromeClient(new WebChromeClientEx(this));

    }

    @Override
    public void onPageFinished(String URI) {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onErrorLoadingPage(String URI) {
        webView.loadUrl(getFallbackFilename());
    }

    private String getFallbackFilename() {
        return HTML_FALLBACK_URI;
    }
}
