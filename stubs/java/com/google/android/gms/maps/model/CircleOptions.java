// Stand-in for Google Maps: the settings of a circle to draw.
package com.google.android.gms.maps.model;

import android.graphics.Color;

/**
 * Lacks the library's strokeWidth, zIndex and visible options.
 */
public final class CircleOptions {

    LatLng center;
    double radius;
    int strokeColor = Color.BLACK;
    int fillColor = Color.TRANSPARENT;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    /** In meters. */
    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public CircleOptions fillColor(int color) {
        fillColor = color;
        return this;
    }
}
