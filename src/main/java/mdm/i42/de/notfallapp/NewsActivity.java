/*
 * Shows the news tab either natively or as a web page, chosen by a stored news URI whose
 * preference key comes from AppConfig and whose default is empty. With no URI, the native layout
 * shows a count badge and a button to the warnings list, but only when at least one news item is
 * stored. With a URI, a WebView loads it with JavaScript and DOM storage turned on.
 */
package mdm.i42.de.notfallapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import de.i42.mdm.notfallapp.core.util.Preferences;

import mdm.i42.de.notfallapp.model.News;
import mdm.i42.de.notfallapp.util.AppConfig;
import mdm.i42.de.notfallapp.util.Helper;

public class NewsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String uri = Preferences.get(AppConfig.getInstance(this).getPrefNewsUri(), "", this);
        if(uri.equals("")) {
            setContentView(R.layout.activity_news);

            int newsCount = News.getAll().size();
            if(newsCount>0) {
                // Set number of news
                TextView newsWarnText = findViewById(R.id.news_warning_number_text);
                newsWarnText.setText(String.valueOf(newsCount));
                newsWarnText.setVisibility(View.VISIBLE);

                Button bWarnList = findViewById(R.id.news_warning);
                bWarnList.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(NewsActivity.this, ListActivity.class);
                        // Passes the localized warnings label to ListActivity under the
                        // extra_list_class key.
                        intent.putExtra("extra_list_class", getResources().getString(R.string.warnings));
                        startActivity(intent);
                    }
                });
            }
        } else {
            setContentView(R.layout.activity_news_webview);

            WebView newsWebview = findViewById(R.id.news_webview);
            // A plain WebViewClient keeps link navigation inside this view instead of handing it
            // to a browser.
            newsWebview.setWebViewClient(new WebViewClient());
            newsWebview.getSettings().setJavaScriptEnabled(true);
            newsWebview.getSettings().setDomStorageEnabled(true);
            newsWebview.loadUrl(uri);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Marks the news tab as selected each time the screen returns.
        Helper.changeTabbar(this, R.drawable.tabbar_news_selected);
    }
}
