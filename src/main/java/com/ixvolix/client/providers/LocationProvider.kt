/*
 * Wraps the Google Play fused location client to request location permission, run periodic updates
 * and fetch a one-off position. A caller checks or requests permission first, then calls
 * initFusedLoactionClient or startLocationUpdates. Every location call goes through
 * fusedLocationProviderClient and does nothing while it is null. A fetched last known location is
 * kept both in lastLocation and in Prefs under MY_LATITUDE_KEY and MY_LONGTUDE_KEY. Those stored
 * values are the fallback for getUserLocation and getLastLocation.
 */
package com.ixvolix.client.providers

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import androidx.core.app.ActivityCompat
import com.ixvolix.MY_LATITUDE_KEY
import com.ixvolix.MY_LONGTUDE_KEY
import com.ixvolix.client.R
import com.ixvolix.toast
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.OnSuccessListener
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.pixplicity.easyprefs.library.Prefs

class LocationProvider {
    //Fused location client
    private var fusedLocationProviderClient: FusedLocationProviderClient? = null
    //Location updates
    private var locationCallback: LocationCallback? = null
    //Location request
    private var locationRequest: LocationRequest
    //Last location
    private var lastLocation : LatLng? = null

    //Init location request
    init{
        // Both intervals are in milliseconds: 30 seconds becomes 30000 between regular updates,
        // and no update is delivered faster than every 5000.
        locationRequest = LocationRequest().apply {
            interval = DEFAULT_UPDATE_INTERVAL * 1000
            fastestInterval = FAST_UPDATE_INTERVAL * 1000
            priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
        }
    }

    //Location permission check
    fun checkLocationPermission(context: Context) : Boolean{
        // Returns true when either fine or coarse access is granted. A coarse-only grant passes
        // here even though getLocationPermission sends it to errorAction.
        return (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED)
    }

    //Get location permission
    fun getLocationPermission(activity: Activity, successAction: (() -> Unit)? = null, errorAction: (() -> Unit)? = null) {
        Dexter.withActivity(activity)
            .withPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                .withListener(object : MultiplePermissionsListener {
                    // Runs successAction only when both permissions are granted; a null report or
                    // any denial runs errorAction.
                    override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
                        if(report != null && report.areAllPermissionsGranted()){
                            successAction?.invoke()
                        } else {
                            errorAction?.invoke()
                        }
                    }

                    override fun onPermissionRationaleShouldBeShown(permissions: MutableList<PermissionRequest>?, token: PermissionToken?) {
                        // Shows the reason first, then continues the token so the request goes on
                        // to the system dialog.
                        activity.toast(R.string.need_location_permission)
                        token?.continuePermissionRequest()
                    }
                }).check()
    }

    //Initialize fused GPS location client
    fun initFusedLoactionClient(context: Context) {
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context)
    }

    //Save user gps location
    private fun saveUserLocation(location: LatLng){
        lastLocation = location
        Prefs.putDouble(MY_LATITUDE_KEY, location.latitude)
        Prefs.putDouble(MY_LONGTUDE_KEY, location.longitude)
    }

    //Save user gps location
    fun saveUserLocation(location: Location){
         saveUserLocation(LatLng(location.latitude, location.longitude))
    }

    //Start location updates
    @Throws(SecurityException::class)
    fun startLocationUpdates(locationCallback: LocationCallback, context: Context){
            // Obtains the client on each call, so no earlier initFusedLoactionClient is needed.
            // Without location permission the request throws SecurityException.
            initFusedLoactionClient(context)
            fusedLocationProviderClient?.requestLocationUpdates(locationRequest,
                    locationCallback, null)
    }

    //Stop location updates
    fun stopLocationUpdates(locationCallback: LocationCallback){
        // Pass the same callback object that was given to startLocationUpdates.
        fusedLocationProviderClient?.removeLocationUpdates(locationCallback)
    }

    //Get user location
    @Throws(SecurityException::class)
    fun getUserLocation(callback: (Location, Throwable?) -> Unit) {
        // Unless a client has been created first, nothing happens and callback is never invoked.
        fusedLocationProviderClient?.lastLocation?.addOnSuccessListener(object : OnSuccessListener<Location>{

            override fun onSuccess(location: Location?) {
                // With no last known location, callback can run twice: first with the stored
                // coordinates, which are 0.0, 0.0 if nothing was ever saved, then with the first
                // fresh fix.
                if(location == null){
                    locationCallback = object: LocationCallback() {
                        override fun onLocationResult(locationResult: LocationResult?) {
                            // Removing itself on the first result makes this a one-shot request; a
                            // null or empty result ends it without invoking callback.
                            fusedLocationProviderClient?.removeLocationUpdates(this)
                            locationResult ?: return
                            if(locationResult.locations.isNotEmpty()){
                                val location = locationResult.locations.get(0)
                                callback.invoke(location, null)
                            }
                        }

                    }

                    val lastLocation = Location("")
                    lastLocation.latitude = Prefs.getDouble(MY_LATITUDE_KEY, 0.0)
                    lastLocation.longitude = Prefs.getDouble(MY_LONGTUDE_KEY, 0.0)
                    callback.invoke(lastLocation, null)
                    fusedLocationProviderClient?.requestLocationUpdates(locationRequest, locationCallback, null)
                } else {
                    saveUserLocation(location)
                    callback.invoke(location, null)
                }
            }
        })
    }

    fun getLastLocation(): LatLng? {
        // Prefers the in-memory copy and otherwise reads Prefs. Latitude and longitude both 0.0,
        // the default when nothing was stored, count as no location, so a saved point at exactly
        // 0.0, 0.0 also returns null.
        lastLocation?.let{return it}

        val latitude = Prefs.getDouble(MY_LATITUDE_KEY, 0.0)
        val longitude = Prefs.getDouble(MY_LONGTUDE_KEY, 0.0)
        lastLocation = if(latitude == 0.0 && longitude == 0.0){
            null
        } else{
            LatLng(latitude, longitude)
        }
        return lastLocation
    }
}

/**
 * Update intervals in seconds, converted to milliseconds where the location request is built.
 */
const val DEFAULT_UPDATE_INTERVAL = 30L

const val FAST_UPDATE_INTERVAL = 5L
