/*
 * Prepares a freshly loaded map and restores what the current order needs on it. It stores the map
 * in the fragment and switches off rotation, compass, map toolbar and my-location button. It
 * installs the fragment as marker listener and a camera idle listener that drives pickup address
 * lookups.
 */
package com.ixvolix.client.fragments

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng

class OnViewCreatedMapReadyCallback(val taxi: MainFragmentTaxi): OnMapReadyCallback {

    override fun onMapReady(googleMap: GoogleMap) {
        taxi.googleMap = googleMap
        taxi.googleMap?.uiSettings?.isRotateGesturesEnabled = false
        taxi.googleMap?.uiSettings?.isCompassEnabled = false
        taxi.googleMap?.uiSettings?.isMapToolbarEnabled = false
        taxi.googleMap?.uiSettings?.isIndoorLevelPickerEnabled = true
        taxi.googleMap?.uiSettings?.isMyLocationButtonEnabled = false
        // The my-location setter can throw SecurityException without location permission, so the
        // error is only printed.
        try {
            taxi.googleMap?.isMyLocationEnabled = false
        } catch (e: SecurityException) {
            e.printStackTrace()
        }
        taxi.googleMap?.setOnMarkerClickListener(taxi)
        taxi.googleMap?.setOnCameraIdleListener(OnViewCreatedCameraIdleListener(this))
        // An order with a performer gets its route and the car marker. An order without one gets
        // the search pulse at its first point, which must exist.
        if (taxi.profile?.order != null && taxi.profile?.order?.performerId != null) {
            taxi.drawRoutePolyline(
                taxi.profile?.order?.routePolyline,
                taxi.profile.order?.geoPoints!!
            )
            taxi.setDriverMarker()
        } else if (taxi.profile.order != null) {
            val startPointInPolyline = taxi.profile?.order?.geoPoints?.get(0)!!
            AddPulsatingEffectMapReadyCallback(taxi, LatLng(startPointInPolyline.lat, startPointInPolyline.lon)).onMapReady(googleMap)
        }
    }
}
