// Stands in for Google Play services' LocationListener: hears the fixes of a location request.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {

    void onLocationChanged(Location location);
}
