// Replaces Clusterkraf's Options: how Clusterkraf groups points, makes their markers and handles
// taps on them.
package com.twotoasters.clusterkraf;

public class Options {

    /** Zoom level the map is kept at or below when the zoom is limited. */
    static final float LIMITED_MAXIMUM_ZOOM = 12f;

    /** Points closer than this on screen (in map pixels, 256 per tile) share a marker. */
    static final double PIXEL_DISTANCE_TO_JOIN_CLUSTER = 50;

    /** What a tap on a marker of several points does when the downstream listener leaves it. */
    public enum ClusterClickBehavior {
        /** Nothing: the tap is consumed. */
        NO_OP
    }

    private ClusterClickBehavior clusterClickBehavior = ClusterClickBehavior.NO_OP;
    private MarkerOptionsChooser markerOptionsChooser;
    private boolean maximumZoomLevelLimited;
    private OnMarkerClickDownstreamListener onMarkerClickDownstreamListener;

    public void setClusterClickBehavior(ClusterClickBehavior clusterClickBehavior) {
        this.clusterClickBehavior = clusterClickBehavior;
    }

    public void setMarkerOptionsChooser(MarkerOptionsChooser markerOptionsChooser) {
        this.markerOptionsChooser = markerOptionsChooser;
    }

    /**
     * Whether the map's zoom is limited: when true, Clusterkraf keeps the camera at zoom
     * LIMITED_MAXIMUM_ZOOM or less, so single points are never shown closer than that.
     */
    public void setMaximumZoomLevel(boolean limited) {
        this.maximumZoomLevelLimited = limited;
    }

    public void setOnMarkerClickDownstreamListener(OnMarkerClickDownstreamListener listener) {
        this.onMarkerClickDownstreamListener = listener;
    }

    ClusterClickBehavior getClusterClickBehavior() {
        return clusterClickBehavior;
    }

    MarkerOptionsChooser getMarkerOptionsChooser() {
        return markerOptionsChooser;
    }

    boolean isMaximumZoomLevelLimited() {
        return maximumZoomLevelLimited;
    }

    OnMarkerClickDownstreamListener getOnMarkerClickDownstreamListener() {
        return onMarkerClickDownstreamListener;
    }
}
