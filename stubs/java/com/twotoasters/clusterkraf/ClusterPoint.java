// Replaces Clusterkraf's ClusterPoint: the input points that lie close together at the map's zoom
// and so share one marker; a lone point is a cluster of size 1.
package com.twotoasters.clusterkraf;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class ClusterPoint {

    private final ArrayList<InputPoint> points = new ArrayList<InputPoint>();
    private final LatLng mapPosition;

    ClusterPoint(ArrayList<InputPoint> points, LatLng mapPosition) {
        this.points.addAll(points);
        this.mapPosition = mapPosition;
    }

    public int size() {
        return points.size();
    }

    public InputPoint getPointAtOffset(int index) {
        return points.get(index);
    }

    public ArrayList<InputPoint> getPointsInCluster() {
        return new ArrayList<InputPoint>(points);
    }

    /** Where the cluster's marker goes: the centre of its points on the map. */
    LatLng getMapPosition() {
        return mapPosition;
    }
}
