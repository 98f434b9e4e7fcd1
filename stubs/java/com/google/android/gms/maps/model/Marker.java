// Stands in for Google Play services' Marker: one marker on the map stand-in (GoogleMap), holding
// the options it was added with. Made by GoogleMap.addMarker; remove() takes it off that map.
package com.google.android.gms.maps.model;

import java.util.List;

public class Marker {

    private final List<Marker> mapMarkers;
    private final MarkerOptions options;

    /** @param mapMarkers the markers of the map this one is added to */
    public Marker(List<Marker> mapMarkers, MarkerOptions options) {
        this.mapMarkers = mapMarkers;
        this.options = options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public void remove() {
        mapMarkers.remove(this);
    }

    @Override
    public String toString() {
        return "Marker{" + options + "}";
    }
}
