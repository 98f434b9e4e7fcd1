// Replaces Clusterkraf (marker clustering for Google Maps): groups the input points that lie
// within Options.PIXEL_DISTANCE_TO_JOIN_CLUSTER of each other at the map's zoom (Web-Mercator
// pixels, 256 * 2^zoom across the world) into ClusterPoints, puts one marker per cluster on the
// map with the options the MarkerOptionsChooser picks, groups again when the zoom changes, and
// hands marker taps to the OnMarkerClickDownstreamListener with the cluster tapped.
// It becomes the map's marker-click and camera-change listener.
package com.twotoasters.clusterkraf;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class Clusterkraf {

    private final GoogleMap map;
    private final Options options;
    private final ArrayList<InputPoint> points;
    private final Map<Marker, ClusterPoint> clustersByMarker = new IdentityHashMap<Marker, ClusterPoint>();
    private float clusteredZoom = Float.NaN;

    public Clusterkraf(GoogleMap map, Options options, ArrayList<InputPoint> points) {
        this.map = map;
        this.options = options;
        this.points = new ArrayList<InputPoint>(points);

        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                return onClusterMarkerClick(marker);
            }
        });
        map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition position) {
                onZoom(position.zoom);
            }
        });
        onZoom(map.getCameraPosition().zoom);
    }

    /** Removes this Clusterkraf's markers from the map and drops its points, so none come back. */
    public void clear() {
        points.clear();
        removeMarkers();
    }

    private void removeMarkers() {
        for (Marker marker : clustersByMarker.keySet()) {
            marker.remove();
        }
        clustersByMarker.clear();
    }

    private void onZoom(float zoom) {
        if (options.isMaximumZoomLevelLimited() && zoom > Options.LIMITED_MAXIMUM_ZOOM) {
            // Moving the camera back calls onZoom again with the limited zoom.
            map.moveCamera(CameraUpdateFactory.zoomTo(Options.LIMITED_MAXIMUM_ZOOM));
            return;
        }
        if (zoom != clusteredZoom) {
            removeMarkers();
            clusteredZoom = zoom;
            for (ClusterPoint clusterPoint : cluster(zoom)) {
                MarkerOptions markerOptions = new MarkerOptions().position(clusterPoint.getMapPosition());
                if (options.getMarkerOptionsChooser() != null) {
                    options.getMarkerOptionsChooser().choose(markerOptions, clusterPoint);
                }
                clustersByMarker.put(map.addMarker(markerOptions), clusterPoint);
            }
        }
    }

    private boolean onClusterMarkerClick(Marker marker) {
        ClusterPoint clusterPoint = clustersByMarker.get(marker);
        if (clusterPoint == null) {
            return false;
        }
        OnMarkerClickDownstreamListener listener = options.getOnMarkerClickDownstreamListener();
        if (listener != null && listener.onMarkerClick(marker, clusterPoint)) {
            return true;
        }
        // A lone point gets the map's own tap behaviour; for a cluster, NO_OP consumes the tap.
        return clusterPoint.size() > 1 && options.getClusterClickBehavior() == Options.ClusterClickBehavior.NO_OP;
    }

    /**
     * Each point, in input order, joins the first cluster whose first point lies within the join
     * distance on screen, else starts a new cluster. A cluster sits at the centre of its points.
     */
    private List<ClusterPoint> cluster(float zoom) {
        double worldWidth = 256 * Math.pow(2, zoom);
        List<ArrayList<InputPoint>> groups = new ArrayList<ArrayList<InputPoint>>();
        List<double[]> anchors = new ArrayList<double[]>();
        for (InputPoint point : points) {
            double[] pixel = toPixel(point.getMapPosition(), worldWidth);
            int joined = -1;
            for (int i = 0; i < groups.size() && joined < 0; i++) {
                double dx = pixel[0] - anchors.get(i)[0];
                double dy = pixel[1] - anchors.get(i)[1];
                if (Math.sqrt(dx * dx + dy * dy) <= Options.PIXEL_DISTANCE_TO_JOIN_CLUSTER) {
                    joined = i;
                }
            }
            if (joined >= 0) {
                groups.get(joined).add(point);
            } else {
                ArrayList<InputPoint> group = new ArrayList<InputPoint>();
                group.add(point);
                groups.add(group);
                anchors.add(pixel);
            }
        }

        List<ClusterPoint> clusters = new ArrayList<ClusterPoint>(groups.size());
        for (ArrayList<InputPoint> group : groups) {
            LatLng position;
            if (group.size() == 1) {
                position = group.get(0).getMapPosition();
            } else {
                double x = 0;
                double y = 0;
                for (InputPoint point : group) {
                    double[] pixel = toPixel(point.getMapPosition(), worldWidth);
                    x += pixel[0];
                    y += pixel[1];
                }
                position = fromPixel(x / group.size(), y / group.size(), worldWidth);
            }
            clusters.add(new ClusterPoint(group, position));
        }
        return clusters;
    }

    /** Web-Mercator: the position's pixel on a world map worldWidth pixels wide. */
    private static double[] toPixel(LatLng latLng, double worldWidth) {
        double x = (latLng.longitude + 180) / 360 * worldWidth;
        // Kept off the poles, which Mercator puts at infinity.
        double sinLatitude = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latLng.latitude))));
        double y = (0.5 - Math.log((1 + sinLatitude) / (1 - sinLatitude)) / (4 * Math.PI)) * worldWidth;
        return new double[] { x, y };
    }

    private static LatLng fromPixel(double x, double y, double worldWidth) {
        double longitude = x / worldWidth * 360 - 180;
        double n = Math.PI * (1 - 2 * y / worldWidth);
        double latitude = Math.toDegrees(Math.atan(Math.sinh(n)));
        return new LatLng(latitude, longitude);
    }
}
