/*
 * Location result handler for fillInfo's pickup branch. When a location arrives it waits for the
 * map and runs RemovePulsattingEffectMapReadyCallback; a null location or an error does nothing.
 */
package com.ixvolix.client.fragments

import android.location.Location
import com.ixvolix.client.R
import com.google.android.gms.maps.MapView

class RemovePulsattingEffectLocationHandler(val taxi: MainFragmentTaxi) : Function2<Location?, Throwable?, Unit> {
    override fun invoke(location: Location?, error: Throwable?) {
        if (location != null) {
            taxi.requireView().findViewById<MapView>(R.id.mapView)?.getMapAsync(RemovePulsattingEffectMapReadyCallback(this))
        }
    }
}
