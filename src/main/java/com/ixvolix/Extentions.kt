/*
 * Small extension helpers for views, map coordinates, toasts and currency text. Each is a single
 * expression over its receiver and keeps no state.
 */
package com.ixvolix

import android.content.Context
import android.location.Location
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.model.LatLng

/**
 * Hidden views use GONE rather than INVISIBLE, so they also give up their layout space.
 */
fun View.setVisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

fun LatLng.toLocation(): Location = Location("").apply {
    latitude = this@toLocation.latitude
    longitude = this@toLocation.longitude
}

fun Context.toast(message: String, duration: Int = Toast.LENGTH_LONG) {
    Toast.makeText(this, message, duration).show()
}

fun Context.toast(message: Int, duration: Int = Toast.LENGTH_LONG) {
    Toast.makeText(this, message, duration).show()
}

/**
 * requireContext throws when the fragment is not attached, so call this only while it is attached.
 */
fun Fragment.toast(message: String, duration: Int = Toast.LENGTH_LONG) {
    Toast.makeText(requireContext(), message, duration).show()
}

fun String.joinToCurrency(currency: String): String = "$this $currency"
