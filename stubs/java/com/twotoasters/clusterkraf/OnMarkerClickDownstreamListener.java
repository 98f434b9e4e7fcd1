// Replaces Clusterkraf's OnMarkerClickDownstreamListener: hears taps on cluster markers, with the
// cluster tapped.
package com.twotoasters.clusterkraf;

import com.google.android.gms.maps.model.Marker;

public interface OnMarkerClickDownstreamListener {

    /** Returns true when the tap is handled, so the cluster click behaviour is not applied. */
    boolean onMarkerClick(Marker marker, ClusterPoint clusterPoint);
}
