/*
 * Location callback that hands each result to the base LocationCallback, then loops over its
 * locations without using them.
 */
package com.ixvolix.client.fragments

import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult

class OnViewCreatedLocationCallback: LocationCallback() {
    override fun onLocationResult(locationResult: LocationResult) {
        super.onLocationResult(locationResult)
        for (location in locationResult.locations){}
    }
}
