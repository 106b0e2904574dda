/*
 * Shows one news item looked up by the server id from extra_list_server_id and marks the news tab.
 * The topline, header and text fields are filled straight from the News record. If the record has
 * an image URL, DownloadImageTask fetches and decodes it off the main thread and then puts it into
 * the image view. A missing or non-positive id shows a short toast instead.
 */
package mdm.i42.de.notfallapp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.net.URL;

import mdm.i42.de.notfallapp.model.News;

public class ListDetailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_detail);

        Button tab = findViewById(R.id.tabbar_news);
        tab.setBackground(getResources().getDrawable(R.drawable.tabbar_news_selected));

        Button backButton = findViewById(R.id.header_back);
        backButton.setTag(1);

        Bundle extras = getIntent().getExtras();
        int newId = 0;

        if (extras != null && extras.containsKey("extra_list_server_id")) {
            newId = extras.getInt("extra_list_server_id", 0);
        }

        // 0 is the fallback for a missing extra, so only positive ids trigger a lookup.
        if(newId > 0) {
            News news = News.getNewsByServerID(newId);

            TextView listDetailTopline = findViewById(R.id.list_detail_topline);
            TextView listDetailHeader = findViewById(R.id.list_detail_header);
            TextView listDetailText = findViewById(R.id.list_detail_text);
            ImageView listDetailImage = findViewById(R.id.list_detail_image);

            listDetailTopline.setText(news.info);
            listDetailHeader.setText(news.title);
            listDetailText.setText(news.text);

            // An empty image string means no picture; the image view then keeps its layout
            // default.
            if(!news.image.equals("")) {
                String url =  news.image;

                new DownloadImageTask(listDetailImage)
                        .execute(url);
            }
        } else {
            Toast.makeText(getApplicationContext(), "no News found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Holds the target view so the background result can be delivered to it; only the first URL
     * passed to execute is used.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        /**
         * Runs on a worker thread; any exception while opening or decoding is logged and the
         * method returns null.
         */
        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap bitmap = null;
            try {
                InputStream in = new URL(urldisplay).openStream();
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                Log.e("Error", String.valueOf(e.getMessage()));
                e.printStackTrace();
            }
            return bitmap;
        }

        /**
         * Runs on the main thread, so touching the view here is allowed; a null result from a
         * failed download leaves the view without a bitmap.
         */
        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
        }
    }
}
