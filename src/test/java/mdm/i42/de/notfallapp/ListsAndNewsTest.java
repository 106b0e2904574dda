/*
 * Robolectric tests for the warnings list, the photo archive list, the news detail screen and the
 * news screen. Each test first seeds data by saving News JSON or by creating archive folders. It
 * then builds the activity with setup() and reads or clicks its views. The application shadow's
 * next started intent shows where a click leads. openAndClickOnlyRow is shared by the two list
 * tests and requires exactly one row.
 */
package mdm.i42.de.notfallapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.format.DateUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.i42.mdm.notfallapp.core.util.Preferences;

import java.io.File;

import mdm.i42.de.notfallapp.model.News;
import mdm.i42.de.notfallapp.util.Helper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ListsAndNewsTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Finds the view by id under v and returns its text; the cast fails if the id does not name a
     * TextView.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Saves one News row built around id, so the title becomes "Storm " + id; calling it with 3
     * and then 4 gives two rows whose titles differ only by the number. The single-quoted JSON is
     * accepted by org.json's lenient parser.
     */
    private static void news(int id) throws Exception {
        new News().saveJsonObject(new JSONObject("{'id':" + id + ",'info':'Weather','title':'Storm " + id
                + "','text':'Gusts','image':'https://webapp.example:3000/images/storm.png'}"));
    }

    /** Opens the list, checks its only row and clicks it; returns the intent the click started. */
    private Intent openAndClickOnlyRow(String listClass, String header, String text) {
        // The list shown is picked by the extra_list_class extra, which carries a displayed string
        // such as the warnings or archiv resource text.
        Intent intent = new Intent(app, ListActivity.class).putExtra("extra_list_class", listClass);
        ListView list = Robolectric.buildActivity(ListActivity.class, intent).setup().get().getListView();
        assertEquals(1, list.getAdapter().getCount());
        // With a null convertView the adapter inflates a fresh row, so its texts come straight
        // from the data for position 0.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(header, text(row, R.id.list_header));
        assertEquals(text, text(row, R.id.list_text));
        // performItemClick fires the list's item listener as a tap would; the started activity is
        // then read from the application shadow.
        list.performItemClick(row, 0, 0);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void warningsListNewsAndOpenDetail() throws Exception {
        news(7);
        Intent detail = openAndClickOnlyRow(app.getString(R.string.warnings), "Storm 7", "Gusts");
        assertEquals(ListDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The server id 7 given to news() must reach the detail intent; 0 is the default returned
        // if the extra is missing.
        assertEquals(7, detail.getIntExtra("extra_list_server_id", 0));
    }

    @Test
    public void archiveListsFoldersWithPhotosRemovesEmptyOnesAndOpensFolder() throws Exception {
        File root = Helper.getArchivFolder(app);
        // Subfolder names are epoch milliseconds, and the list header is that number formatted as
        // a date.
        File full = Helper.getArchivSubfolder(root, "1700000000000");
        new File(full, "a.jpg").createNewFile();
        new File(full, "b.jpg").createNewFile();
        // This folder gets no files, so opening the list must delete it, which leaves a single
        // row.
        File empty = Helper.getArchivSubfolder(root, "1700000500000");

        Intent folder = openAndClickOnlyRow(app.getString(R.string.archiv),
                DateUtils.formatDateTime(app, 1700000000000L, DateUtils.FORMAT_SHOW_YEAR), "2 photos");
        assertFalse(empty.exists());
        assertEquals(ArchivActivity.class.getName(), folder.getComponent().getClassName());
        assertEquals("1700000000000", folder.getStringExtra("extra_archiv_folder"));
    }

    @Test
    public void detailShowsNewsOfServerIdAndWithoutIdToasts() throws Exception {
        news(3);
        news(4);
        Intent intent = new Intent(app, ListDetailActivity.class).putExtra("extra_list_server_id", 4);
        View v = Robolectric.buildActivity(ListDetailActivity.class, intent).setup().get().getWindow().getDecorView();
        assertEquals("Weather", text(v, R.id.list_detail_topline));
        assertEquals("Storm 4", text(v, R.id.list_detail_header));
        assertEquals("Gusts", text(v, R.id.list_detail_text));
        ImageView image = v.findViewById(R.id.list_detail_image);
        // The image comes from a URL, so the drawable is polled rather than checked at once.
        await(() -> image.getDrawable() != null);

        // Built without an intent, the activity gets no extra_list_server_id, finds no News and
        // shows a toast.
        Robolectric.buildActivity(ListDetailActivity.class).setup();
        assertEquals("no News found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newsUriLoadsWebPage() {
        // A stored news URI makes NewsActivity load exactly that page in its WebView.
        Preferences.set("pref_config_newsuri", "https://webapp.example:3000/notes/news", app);
        Activity a = Robolectric.buildActivity(NewsActivity.class).setup().get();
        WebView web = a.findViewById(R.id.news_webview);
        assertEquals("https://webapp.example:3000/notes/news", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void withoutUriShowsWarningCountAndOpensWarnings() throws Exception {
        // Without pref_config_newsuri the screen counts stored News rows: two are saved, so the
        // badge reads "2" and the tile opens the warnings list.
        news(1);
        news(2);
        Activity a = Robolectric.buildActivity(NewsActivity.class).setup().get();
        assertEquals("2", text(a.getWindow().getDecorView(), R.id.news_warning_number_text));
        a.findViewById(R.id.news_warning).performClick();
        Intent list = shadowOf(app).getNextStartedActivity();
        assertEquals(ListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(app.getString(R.string.warnings), list.getStringExtra("extra_list_class"));
    }
}
