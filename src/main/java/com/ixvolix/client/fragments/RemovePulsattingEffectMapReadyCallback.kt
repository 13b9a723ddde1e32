/*
 * Clears every shape from the fragment's stored map and drops the pulse circle reference, so a
 * later pulse starts with a new circle.
 */
package com.ixvolix.client.fragments

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback

class RemovePulsattingEffectMapReadyCallback(val outer: RemovePulsattingEffectLocationHandler): OnMapReadyCallback {
    override fun onMapReady(googleMap: GoogleMap) {
        outer.taxi.googleMap?.clear()
        if (outer.taxi.searchPulseCircle != null) {
            outer.taxi.searchPulseCircle!!.remove()
            outer.taxi.searchPulseCircle = null
        }
    }
}
