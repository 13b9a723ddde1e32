package com.ixvolix.client.fragments

import android.location.Location
import com.ixvolix.client.R
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng

class RemovePulsattingEffectLocationHandler(val taxi: MainFragmentTaxi) : Function2<Location?, Throwable?, Unit> {
    override fun invoke(location: Location?, error: Throwable?) {
        // A null location, including on error, does nothing. The map is cleared only when a fix
        // arrives.
        if (location != null) {
            val center = LatLng(location.latitude, location.longitude)
            taxi.requireView().findViewById<MapView>(R.id.mapView)?.getMapAsync(RemovePulsattingEffectMapReadyCallback(this))
        }
    }
}
