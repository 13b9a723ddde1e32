/*
 * Exercises the location provider under Robolectric in three ways. It checks the Dexter permission
 * request with denied and granted outcomes, and saving and restoring the last location in Prefs,
 * with 0,0 meaning none. It also checks the order in which location callbacks receive places.
 * Dexter keeps its pending request in a static instance, which is cleared by reflection before
 * each test and between two requests in one test. Fixes come from simulated GPS locations, and the
 * main looper is idled so that queued callbacks run.
 */
package com.ixvolix.client

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.location.Location
import android.os.Looper
import com.ixvolix.MY_LATITUDE_KEY
import com.ixvolix.MY_LONGTUDE_KEY
import com.ixvolix.client.providers.LocationProvider
import com.karumi.dexter.Dexter
import com.karumi.dexter.DexterActivity
import com.pixplicity.easyprefs.library.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LocationProviderTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun noPendingPermissionRequest() {
        // Dexter holds its pending request in a static instance; nulling it lets a new request
        // start.
        Dexter::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    /**
     * Starts a permission request, idles the looper and reports which action ran, or "none" if
     * neither did.
     */
    private fun ask(activity: Activity): String {
        var outcome = "none"
        LocationProvider().getLocationPermission(activity, { outcome = "granted" }, { outcome = "denied" })
        AppRun.idle()
        return outcome
    }

    @Test
    fun permissionGrantedRunsTheSuccessActionAndDeniedTheErrorAction() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Nothing is granted yet, so the request has to go through Dexter's own activity.
        assertFalse(LocationProvider().checkLocationPermission(activity))
        val permissions = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)

        var outcome = "none"
        LocationProvider().getLocationPermission(activity, { outcome = "granted" }, { outcome = "denied" })
        AppRun.idle()
        // Building DexterActivity from the intent the activity started, then feeding it a result,
        // plays the part of the system dialog.
        val dexter = Robolectric.buildActivity(DexterActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        dexter.onRequestPermissionsResult(42, permissions, IntArray(2) { PackageManager.PERMISSION_DENIED })
        AppRun.idle()
        assertEquals("denied", outcome)

        // Clears the finished request so the second one is not treated as still pending.
        noPendingPermissionRequest()
        shadowOf(app).grantPermissions(*permissions)
        assertTrue(LocationProvider().checkLocationPermission(activity))
        // With both permissions already granted, the success action runs without any result being
        // fed to DexterActivity.
        assertEquals("granted", ask(activity))
    }

    @Test
    fun theLastLocationIsSavedAndRestoredAndZeroZeroMeansNone() {
        // With nothing stored, no last location is returned.
        assertNull(LocationProvider().getLastLocation())
        LocationProvider().saveUserLocation(Location("").apply { latitude = 55.75; longitude = 37.61 })
        assertEquals(55.75, Prefs.getDouble(MY_LATITUDE_KEY, 0.0), 0.0)
        val restored = LocationProvider().getLastLocation()!!
        assertEquals(55.75, restored.latitude, 0.0)
        assertEquals(37.61, restored.longitude, 0.0)
        // Saving 0,0 still writes the values; the default of 1.0 in the next check proves the key
        // now holds 0.0.
        LocationProvider().saveUserLocation(Location("").apply { latitude = 0.0; longitude = 0.0 })
        assertEquals(0.0, Prefs.getDouble(MY_LONGTUDE_KEY, 1.0), 0.0)
        // A stored 0,0 reads back as no location.
        assertNull(LocationProvider().getLastLocation())
    }

    @Test
    fun withoutAFixTheStoredPlaceComesFirstThenTheFreshOne() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        Prefs.putDouble(MY_LATITUDE_KEY, 55.0)
        Prefs.putDouble(MY_LONGTUDE_KEY, 37.0)
        val provider = LocationProvider()
        val seen = mutableListOf<Pair<Double, Double>>()
        provider.getUserLocation { location, _ -> seen.add(location.latitude to location.longitude) }
        AppRun.idle()
        assertEquals("nothing until the client is made", 0, seen.size)
        // Only after this call are location requests served.
        provider.initFusedLoactionClient(app)
        provider.getUserLocation { location, _ -> seen.add(location.latitude to location.longitude) }
        val second = mutableListOf<Double>()
        provider.getUserLocation { location, _ -> second.add(location.latitude) }
        AppRun.idle()
        // The first fresh fix arrives through the simulated GPS provider.
        AppRun.position(55.76, 37.62)
        AppRun.idle()
        // Later than the update interval, so a callback still registered would get it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40))
        AppRun.position(55.77, 37.63)
        AppRun.idle()
        // Each callback got the stored place first, then the first fresh fix, and never the 55.77
        // fix; the one registered before the client existed got nothing.
        assertEquals(listOf(55.0 to 37.0, 55.76 to 37.62), seen)
        assertEquals(listOf(55.0, 55.76), second)
    }
}
