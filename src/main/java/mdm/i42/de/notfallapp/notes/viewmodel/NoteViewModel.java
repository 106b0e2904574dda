/*
 * Holds a note's display data: tag, title, subtitle, text and source strings plus a coordinate,
 * all set once in the constructor and read through getters.
 */
package mdm.i42.de.notfallapp.notes.viewmodel;

import com.google.android.gms.maps.model.LatLng;

public class NoteViewModel {

    String tag;

    String title;

    String subtitle;

    String text;

    String source;

    double latitude;

    double longitude;

    public NoteViewModel(String tag, String title, String subtitle, String text, String source, double latitude, double longitude) {
        this.tag = tag;

        this.title = title;
        this.subtitle = subtitle;
        this.text = text;

        this.source = source;

        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getText() {
        return text;
    }

    public String getSource() {
        return source;
    }

    /**
     * Builds a new LatLng from the two stored doubles on every call, so each caller gets its own
     * instance.
     */
    public LatLng getPosition() {
        return new LatLng(latitude, longitude);
    }
}
