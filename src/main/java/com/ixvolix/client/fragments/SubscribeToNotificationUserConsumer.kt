/*
 * Applies a profile reloaded after a notification. It stores the profile in the repository and in
 * the fragment, lets fillInfo pick the screen, then redraws the order's route and driver marker.
 * It expects the profile to carry an order with geo points.
 */
package com.ixvolix.client.fragments

import com.ixvolix.client.model.UserModel
import com.ixvolix.client.repo.ProfileRepository
import io.reactivex.functions.Consumer

class SubscribeToNotificationUserConsumer(val outer: SubscribeToNotificationObserver) : Consumer<UserModel> {
    override fun accept(userModel: UserModel) {
        ProfileRepository.getInstance()?.setProfile(userModel)
        outer.taxi.profile = userModel
        outer.taxi.fillInfo()
        outer.taxi.drawRoutePolyline(outer.taxi.profile?.order?.routePolyline, outer.taxi.profile?.order?.geoPoints!!)
        outer.taxi.setDriverMarker()
    }
}
