/* Stand-in for Google Play services location (the device's fused location, not to be had here): built over android.location.LocationManager. */
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {
    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
