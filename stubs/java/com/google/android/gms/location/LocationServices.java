// Stands in for Google Play services' LocationServices: the fused location provider, here the
// device's own LocationManager (so the position set on the device, e.g. in Robolectric, is what the
// app gets).
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {

    public static final Api API = new Api("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
