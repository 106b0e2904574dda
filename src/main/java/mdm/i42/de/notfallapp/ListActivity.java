/*
 * Lists either news warnings or archive folders, chosen by the header text passed in
 * extra_list_class. For warnings each News becomes a row keyed by its server id; for the archive
 * each non-empty subfolder of the archive folder becomes a row keyed by its folder name. Rows are
 * maps built by createItem and shown through ListAdapter. A tap reads the row's id text and opens
 * ListDetailActivity with the server id or ArchivActivity with the folder name.
 */
package mdm.i42.de.notfallapp;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import mdm.i42.de.notfallapp.adapter.ListAdapter;
import mdm.i42.de.notfallapp.model.News;
import mdm.i42.de.notfallapp.util.Helper;

public class ListActivity extends android.app.ListActivity {

    private ListView mListView;

    /**
     * Compared against the localized warnings and archiv strings to choose both the data source
     * and the tap target; an empty value matches neither.
     */
    private String parentClass = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        mListView = getListView();

        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("extra_list_class")) {
            parentClass = extras.getString("extra_list_class", "");
        }

        TextView listHeader = findViewById(R.id.list_bigheader);
        listHeader.setText(parentClass);

        List<Map<String, String>> list = new LinkedList<>();
        int buttonId = 0;
        int buttonImageId = 0;

        // The matching tab button and its selected drawable are chosen along with the list, so the
        // tab bar marks the section being shown.
        if(parentClass.equals(getResources().getString(R.string.warnings))) {
            buttonId = R.id.tabbar_news;
            buttonImageId = R.drawable.tabbar_news_selected;
            list = loadNewsList();
        } else if(parentClass.equals(getResources().getString(R.string.archiv))){
            buttonId = R.id.tabbar_archiv;
            buttonImageId = R.drawable.tabbar_archiv_selected;
            list = loadArchivList();
        }

        ListAdapter adapter = new ListAdapter(this, list);
        setListAdapter(adapter);

        Button tab = findViewById(buttonId);
        tab.setBackground(getResources().getDrawable(buttonImageId));

        Button backButton = findViewById(R.id.header_back);
        backButton.setTag(1);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The row's hidden id text carries the server id for news or the folder name for
                // the archive, set by createItem's "id" entry.
                TextView idTextView = view.findViewById(R.id.list_id);
                if (parentClass.equals(getResources().getString(R.string.warnings))){
                    // News ids are stored as String.valueOf(server_id), so parsing back to int
                    // recovers the number ListDetailActivity expects.
                    int newId = Integer.parseInt(idTextView.getText().toString());
                    Intent intent = new Intent(ListActivity.this, ListDetailActivity.class);
                    intent.putExtra("extra_list_server_id", newId);
                    ListActivity.this.startActivity(intent);
                } else if (parentClass.equals(getResources().getString(R.string.archiv))){
                    Intent intent = new Intent(ListActivity.this, ArchivActivity.class);
                    intent.putExtra("extra_archiv_folder", idTextView.getText().toString());
                    ListActivity.this.startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only the archive list is rebuilt on resume; the news list keeps what onCreate loaded. On
        // first start the archive list is therefore built twice.
        if(parentClass.equals(getResources().getString(R.string.archiv))) {
            List<Map<String, String>> list = loadArchivList();
            ListAdapter adapter = new ListAdapter(this, list);
            setListAdapter(adapter);
        }
    }

    private List<Map<String, String>> loadArchivList() {
        File dir = Helper.getArchivFolder(this);
        File[] dirChildren = dir.listFiles();

        List<Map<String, String>> list = new LinkedList<>();

        // Each subfolder name is read as epoch milliseconds for its date label. Empty subfolders
        // are deleted here and left out of the list.
        for (File file : dirChildren) {
            int countFiles = file.listFiles().length;
            if(countFiles > 0) {
                // "%1%" in the archiv_text string is replaced with the file count, so a folder
                // with 3 files shows that text with 3 in place of the marker.
                list.add(createItem(DateUtils.formatDateTime(this, Long.valueOf(file.getName()), DateUtils.FORMAT_SHOW_YEAR), getString(R.string.archiv_text).replace("%1%", String.valueOf(countFiles)), "", file.getName()));
            }else{
                file.delete();
            }
        }
        return list;
    }

    private List<Map<String, String>> loadNewsList(){
        List<News> newsList = News.getAll();

        return getNewsIndex(newsList);
    }

    private List<Map<String, String>> getNewsIndex(List<News> newsList){
        List<Map<String, String>> list = new LinkedList<>();
        for(News news : newsList){
            list.add(createItem(news.title, news.text,"", String.valueOf(news.server_id)));
        }
        return list;
    }

    /**
     * The keys header, text, highlight and id are the contract with ListAdapter; both list
     * builders pass an empty highlight.
     */
    public Map<String, String> createItem(String header, String text, String highlight, String id) {
        Map<String, String> item = new HashMap<>();
        item.put("header", header);
        item.put("text", text);
        item.put("highlight", highlight);
        item.put("id", id);
        return item;
    }
}
