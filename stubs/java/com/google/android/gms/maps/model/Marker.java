// Stand-in for Google Maps: a marker on the map, with a tag the app may attach.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final LatLng position;
    private final List<Marker> map;
    private Object tag;

    /** A marker on the map whose markers are the given list. */
    public Marker(MarkerOptions options, List<Marker> map) {
        position = options.getPosition();
        this.map = map;
    }

    /** Takes the marker off its map. */
    public void remove() {
        map.remove(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }
}
