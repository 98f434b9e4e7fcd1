// Stands in for Google Play services' MapsInitializer. The stand-in map needs no renderer, so the
// map classes are ready without it.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static void initialize(Context context) {
        // Nothing to load: GoogleMap, CameraUpdateFactory and BitmapDescriptorFactory work at once.
    }
}
