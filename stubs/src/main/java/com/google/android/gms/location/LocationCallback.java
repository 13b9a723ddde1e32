/* Stand-in for Google Play services location (the device's fused location, not to be had here): built over android.location.LocationManager. */
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {}
}
