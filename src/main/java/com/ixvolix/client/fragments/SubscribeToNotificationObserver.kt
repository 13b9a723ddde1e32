/*
 * Handles the head of the notification list on each change and calls removeNotification in every
 * branch. A driver move animates the car marker, or creates it when absent. A cancellation resets
 * the order. A completion opens the rating screen and then resets. Any other action clears the map
 * and reloads the user profile through SubscribeToNotificationUserConsumer.
 */
package com.ixvolix.client.fragments

import androidx.lifecycle.Observer
import com.ixvolix.client.model.Notification
import com.ixvolix.client.repo.NotificationRepository
import com.google.android.gms.maps.model.LatLng
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SubscribeToNotificationObserver(val taxi: MainFragmentTaxi): Observer<List<Notification>> {

    override fun onChanged(notifications: List<Notification>) {
        if (notifications.size == 0) {
            return
        }

        val notification = notifications[0]
        when (notification.action) {
            Notification.Action.PerformerLocationChanged -> {
                if (taxi.driverMarker != null) {
                    // The notification must carry latitude, longitude and bearing; the marker then
                    // slides there over 3 s.
                    taxi.animateMarker(
                        taxi.driverMarker!!,
                        LatLng(
                            notification.performerLocationLatitude!!,
                            notification.performerLocationLongitude!!
                        ),
                        notification.performerLocationBearing!!
                    )
                } else {
                    taxi.setDriverMarker()
                }
                NotificationRepository.getInstance()?.removeNotification()
                return
            }
            Notification.Action.OrderCanceled -> {
                taxi.clearActiveOrder()
                NotificationRepository.getInstance()?.removeNotification()
                return
            }
            Notification.Action.PerformerCompletedOrder -> {
                // The rating screen gets the order before clearActiveOrder sets the active order
                // in ProfileRepository to null.
                taxi.loadFragment(
                    FragmentTripRateDetail(taxi.profile.order!!)
                )
                taxi.clearActiveOrder()
                NotificationRepository.getInstance()?.removeNotification()
                return
            }
            else -> {
                // Dropping the marker reference after clear() lets setDriverMarker add a new car
                // marker once the profile is reloaded.
                taxi.googleMap!!.clear()
                taxi.driverMarker = null
                // Kept in infoDisposable so that the fragment's onStop disposes it.
                taxi.infoDisposable = taxi.taxiService.value.getUserInfo(taxi.loginService.value.accessToken)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(SubscribeToNotificationUserConsumer(this), SubscribeToNotificationErrorConsumer)
                NotificationRepository.getInstance()?.removeNotification()
            }
        }
    }
}
