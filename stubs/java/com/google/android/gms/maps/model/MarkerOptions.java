// Stands in for Google Play services' MarkerOptions: position, icon and anchor of a marker to add
// to the map stand-in (GoogleMap.addMarker).
package com.google.android.gms.maps.model;

public class MarkerOptions {

    private LatLng position;
    private BitmapDescriptor icon;
    private float anchorU = 0.5f;
    private float anchorV = 1.0f;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    /** Which point of the icon sits on the position, as fractions of its width and height. */
    public MarkerOptions anchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
        return this;
    }

    LatLng getPosition() {
        return position;
    }

    @Override
    public String toString() {
        return "MarkerOptions{position=" + position + ", icon=" + icon + ", anchor=(" + anchorU + ","
                + anchorV + ")}";
    }
}
