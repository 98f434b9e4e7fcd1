// Replaces Clusterkraf's MarkerOptionsChooser: lets the app set the icon and anchor of each
// cluster's marker before it is added to the map.
package com.twotoasters.clusterkraf;

import com.google.android.gms.maps.model.MarkerOptions;

public abstract class MarkerOptionsChooser {

    /** Sets up markerOptions (already at the cluster's position) for clusterPoint's marker. */
    public abstract void choose(MarkerOptions markerOptions, ClusterPoint clusterPoint);
}
