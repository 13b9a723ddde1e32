/* Stand-in for Google Play services maps (a map renderer on the device, not to be had here): keeps camera, markers, polylines and circles in memory. */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    public static int initialize(Context context) {
        return 0;
    }
}
