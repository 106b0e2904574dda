package mdm.i42.de.notfallapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import mdm.i42.de.notfallapp.R;

/**
 * Dies Klasse ist zuständig für die Darstellung der Listenelemente.
 */

public class ListAdapter extends SimpleAdapter {
    /**
     * Keys each row map uses. ITEM_LIST_HIGHLIGHT must be present in every map, because getView
     * calls equals on its value.
     */
    public static final String ITEM_LIST_HEADER = "header";
    public static final String ITEM_LIST_TEXT = "text";
    public static final String ITEM_LIST_ID = "id";
    public static final String ITEM_LIST_HIGHLIGHT = "highlight";

    private Context mContext;
    private List<Map<String, String>> mList = new LinkedList<Map<String, String>>();

    /**
     * Konstruktor der ListItem Klasse
     *
     * @param context  Aktueller Kontext
     * @param data     Daten die in list angezeigt werden
     */
    public ListAdapter(Context context, List<Map<String, String>> data) {
        // The key and view id arrays are paired by index. getView below binds the same fields
        // itself.
        super(context, data, R.layout.item_list, new String[]{ITEM_LIST_HIGHLIGHT, ITEM_LIST_HEADER,
                ITEM_LIST_TEXT, ITEM_LIST_ID}, new int[]{R.id.list_highlight_line, R.id.list_header,
                R.id.list_text, R.id.list_id});
        mContext = context;
        mList = data;
    }

    /**
     * Fasst Komponenten in einem ViewHolder zusammen
     */
    private static class ViewHolder {
        TextView id;
        TextView text;
        TextView header;
        View highlight;
    }

    /**
     * Reuses recycled rows. The ViewHolder stored in the tag avoids repeated findViewById calls.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        
        /**
         * Der ViewHolder impliementiert die Komponenten aus
         * dem Layout des ListenItems
         */
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_list, parent, false);

            holder = new ViewHolder();
            holder.id = convertView.findViewById(R.id.list_id);
            holder.header = convertView.findViewById(R.id.list_header);
            holder.text = convertView.findViewById(R.id.list_text);
            holder.highlight = convertView.findViewById(R.id.list_highlight_line);
            convertView.setTag(holder);

        } else {
            // A recycled view always carries the holder set when it was first inflated.
            holder = (ViewHolder) convertView.getTag();
        }

        /**
         * Daten des ListItems in die Komponeten eintragen
         */
        Map<String, String> itemData = mList.get(position);
        holder.id.setText(itemData.get(ITEM_LIST_ID));
        holder.header.setText(itemData.get(ITEM_LIST_HEADER));
        holder.text.setText(itemData.get(ITEM_LIST_TEXT));

        /**
         * Sollte es in den Daten Eintrag zu ITEM_LIST_HIGHLIGHT geben,
         * so soll die rechte Seite des Items farblich hervor gehoben werden.
         */
        if (!itemData.get(ITEM_LIST_HIGHLIGHT).equals("")) {
            holder.highlight.setVisibility(View.VISIBLE);
        } else {
            // Both branches set the visibility, because a recycled row keeps the state of the item
            // it showed before.
            holder.highlight.setVisibility(View.GONE);
        }

        return convertView;
    }
}
