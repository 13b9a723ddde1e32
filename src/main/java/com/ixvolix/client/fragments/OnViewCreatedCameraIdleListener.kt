/*
 * Runs each time the map camera stops. While an order is being built (no order and the pre-order
 * button visible), it looks up the address under the map center so the pin sets the pickup point.
 * It shares lockedMovementCamera and lastCameraMoveTime with the fragment.
 */
package com.ixvolix.client.fragments

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.ixvolix.client.R
import com.ixvolix.client.util.getTimeInterval
import com.google.android.gms.maps.GoogleMap

class OnViewCreatedCameraIdleListener(private val outer: OnViewCreatedMapReadyCallback): GoogleMap.OnCameraIdleListener {

    override fun onCameraIdle() {
        if (outer.taxi.profile.order == null && outer.taxi.requireView().findViewById<ConstraintLayout>(R.id.b_pre_order)?.visibility == View.VISIBLE ) { // если мы находимся в состоянии формирования заказа, а не ожиданиия уже сформированного
            val interval = getTimeInterval(outer.taxi.lastCameraMoveTime)
            // With fewer than two points every stop triggers a lookup. With a route, a lookup runs
            // only once the interval from getTimeInterval passes 1000, so the camera fit done by
            // drawRoutePolyline does not replace the pickup.
            if (outer.taxi.request.geoPoints.size < 2 || interval > outer.taxi.timeMaxMapMovementIntervalInMillis) {
                outer.taxi.lockedMovementCamera = true
                outer.taxi.getAddressByPoint("${outer.taxi.googleMap?.cameraPosition?.target?.latitude}, ${outer.taxi.googleMap?.cameraPosition?.target?.longitude}")
                outer.taxi.lastCameraMoveTime = System.currentTimeMillis()
            }
        }
    }
}
