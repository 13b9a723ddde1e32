/*
 * Marks the pickup point during the driver search. It wipes the fragment's stored map, drops a pin
 * at the center, zooms to level 16 there and starts an endless pulse animator. That animator's
 * listener reads its center from this object. All calls go to taxi.googleMap rather than the map
 * argument, so the fragment must already hold a map.
 */
package com.ixvolix.client.fragments

import com.ixvolix.client.R
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

class AddPulsatingEffectMapReadyCallback(val taxi: MainFragmentTaxi, val center: LatLng): OnMapReadyCallback {
    override fun onMapReady(googleMap: GoogleMap) {
        taxi.googleMap?.clear()
        taxi.googleMap?.addMarker(MarkerOptions()
            .position(center)
            .icon(taxi.bitmapDescriptorFromVector(taxi.context!!, R.drawable.ic_pin)))
        taxi.googleMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(center, 16f))
        // clear() above has already removed the old circle from the map, so dropping the reference
        // makes the listener add a new circle on its first frame instead of resizing a removed
        // one.
        if (taxi.searchPulseCircle != null) {
            taxi.searchPulseCircle = null
        }
        taxi.searchPulseAnimator = taxi.valueAnimate(AddPulsatingEffectAnimatorListener(this))
    }
}
