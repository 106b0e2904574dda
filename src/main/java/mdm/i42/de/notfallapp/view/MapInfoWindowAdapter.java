/*
 * Builds marker info windows for a Google map from notes keyed by marker tag. Because
 * getInfoWindow returns null, the map keeps its default window frame and calls getInfoContents.
 * That method inflates a fresh card on every call and fills the title, text and link visibility
 * from the matching note.
 */
package mdm.i42.de.notfallapp.view;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import de.i42.mdm.notfallapp.core.ui.TextLargeTextView;
import de.i42.mdm.notfallapp.core.ui.TextTextView;

import java.util.Map;

import mdm.i42.de.notfallapp.R;
import mdm.i42.de.notfallapp.notes.viewmodel.NoteViewModel;

public class MapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    Context context;
    Map<String, NoteViewModel> dataSet;

    public MapInfoWindowAdapter(Context context, Map<String, NoteViewModel> dataSet) {
        this.context = context;
        this.dataSet = dataSet;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {

        CardView view = (CardView)LayoutInflater.from(context).inflate(R.layout.map_info_window, null);

        TextLargeTextView title = view.findViewById(R.id.info_window_subtitle);
        TextTextView text = view.findViewById(R.id.info_window_text);
        TextTextView href = view.findViewById(R.id.info_window_link);

        // The marker tag is the lookup key; a marker with no tag or an unknown one yields null,
        // and the card is then returned with its layout defaults.
        NoteViewModel note = dataSet.get(marker.getTag());

        if(note != null) {
            title.setText(note.getSubtitle());
            text.setText(note.getText());

            // link is only shown for a valid source URL
            String urlString = note.getSource();
            href.setVisibility(View.GONE);
            if(urlString != null && urlString.length() > 0 && URLUtil.isValidUrl(urlString)) {
                    href.setVisibility(View.VISIBLE);
            }
        }

        return view;
    }
}
