/*
 * Shows a title and HTML content, both passed as resource IDs in the intent extras, in a header
 * view and a transparent WebView. RawFileReader reads the HTML from a raw resource in the
 * background. Its onPostExecute hides the progress bar and hands the text to setText, but only
 * while the activity is still alive. A missing extra reads as -1, and that part is then skipped.
 */
package mdm.i42.de.notfallapp;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import mdm.i42.de.notfallapp.indicator.BigHeaderTextView;

import java.lang.ref.WeakReference;

import mdm.i42.de.notfallapp.util.Helper;

public class WebViewActivity extends AppCompatActivity {

    public static final String EXTRA_TITLE_RESOURCE_ID = "EXTRA_TITLE_RESOURCE_ID";
    public static final String EXTRA_CONTENT_RESOURCE_ID = "EXTRA_CONTENT_RESOURCE_ID";

    BigHeaderTextView headerView;

    ProgressBar progressBar;

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        Button back = findViewById(R.id.header_back);
        back.setTag(1);
        Button burger = findViewById(R.id.header_burger);
        burger.setVisibility(View.GONE);

        progressBar = findViewById(R.id.progress_bar);
        headerView = findViewById(R.id.header_view);
        webView = findViewById(R.id.web_view);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // -1 marks an extra that was not sent. Without a content ID the progress bar stays
        // visible, because only RawFileReader hides it.
        int headerViewTextResourceId = getIntent().getIntExtra(EXTRA_TITLE_RESOURCE_ID, -1);
        int contentResourceId = getIntent().getIntExtra(EXTRA_CONTENT_RESOURCE_ID, -1);

        if (headerViewTextResourceId != -1)
            headerView.setText(getResources().getString(headerViewTextResourceId));

        if (contentResourceId != -1)
            new RawFileReader(this).execute(contentResourceId);
    }

    protected void setText(String text) {
        // With a null base URL and no history URL, the string is shown directly as UTF-8 HTML.
        webView.loadDataWithBaseURL(null, text, "text/html", "UTF-8", null);
    }

    static class RawFileReader extends AsyncTask<Integer, Void, String> {

        /**
         * A weak reference, so the pending task does not keep a closed activity in memory.
         */
        private WeakReference<WebViewActivity> context;

        public RawFileReader(WebViewActivity context) {
            this.context = new WeakReference<>(context);
        }

        @Override
        protected String doInBackground(Integer... integers) {
            try {
                // Waits 100 ms before reading. An interrupt is only printed, and reading goes on.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // context.get() returns null once the activity has been collected, and the value is
            // passed on to Helper as it is.
            return Helper.getStringFromRawRes(integers[0], context.get());

        }

        @Override
        protected void onPostExecute(String string) {
            WebViewActivity activity = context.get();
            // Skips the update when the activity is gone or finishing, because its views would no
            // longer be on screen.
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                activity.progressBar.setVisibility(View.GONE);
                activity.setText(string);
            }
        }
    }
}
