/*
 * Builds a route on the location screen. The destination comes from typed suggestions, stops are
 * added up to a limit and removed, and one stop is set from the rider's position and then from the
 * map centre. Finishing writes the route into the order request. Each picked address keeps its
 * "lat, lng" point in its field's tag, and finish copies addresses and points in pickup, stops,
 * destination order. A second test shows the rider's past addresses when typed text matches them.
 */
package com.ixvolix.client

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.ixvolix.client.AppRun.screen
import com.ixvolix.client.AppRun.tapRow
import com.ixvolix.client.fragments.FragmentSelectingLocation
import com.ixvolix.client.fragments.MainFragmentTaxi
import com.ixvolix.client.repo.CreateOrderRepository
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RouteTest {

    @Test
    fun suggestionsMapPickAndStopsMakeTheRoute() {
        val app = AppRun.taxiScreen(55.7570, 37.6130)
        // Waits until the pickup is resolved from the starting coordinates before the location
        // screen is opened.
        AppRun.until("pickup") { CreateOrderRepository.getInstance().getRequest()?.addresses == listOf("Тверская улица, 1") }
        app.findViewById<View>(R.id.container_address_pin).performClick()
        val screen = app.screen<FragmentSelectingLocation>()
        AppRun.quiet()
        val list = app.findViewById<RecyclerView>(R.id.rv_addresses)
        val end = app.findViewById<EditText>(R.id.et_end_address)
        assertEquals("Тверская улица, 1", app.findViewById<EditText>(R.id.et_start_address).text.toString())

        end.setText("арбат")
        list.tapRow("улица Арбат, 10")
        // The tag holds the picked point as "lat, lng", since the text alone does not prove a
        // suggestion was picked.
        AppRun.until("destination point") { end.tag == "55.7515, 37.596" }
        assertEquals("улица Арбат, 10", end.text.toString())
        // Typing over a chosen address drops its point until a suggestion is picked again.
        end.setText("арбат")
        assertEquals(null, end.tag)
        list.tapRow("улица Арбат, 10")
        AppRun.until("destination point again") { end.tag == "55.7515, 37.596" }

        val plus = app.findViewById<View>(R.id.b_plus)
        // Six taps against a five-row limit: the rows stop at five and the extra tap shows the
        // limit toast.
        repeat(6) { plus.performClick() }
        assertEquals("Достигнуто максимальное количество адресов для заказа", ShadowToast.getTextOfLatestToast())
        val stops = app.findViewById<LinearLayout>(R.id.addresses_container)
        assertEquals(5, stops.childCount)
        // The first row is removed four times, leaving one.
        repeat(4) { stops.getChildAt(0).findViewById<View>(R.id.b_minus).performClick() }
        assertEquals(1, stops.childCount)

        val stop = stops.getChildAt(0).findViewById<EditText>(R.id.et_address)
        // Focus decides which field the picked row fills.
        stop.requestFocus()
        // This row switches to the map for the focused stop and fills it from the rider's position
        // first.
        list.tapRow(app.getString(R.string.s93))
        assertEquals(View.VISIBLE, app.findViewById<View>(R.id.container_map).visibility)
        AppRun.until("stop at the rider's position") { stop.text.toString() == "Тверская улица, 1" }
        screen.googleMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(55.7580, 37.6420), 17f))
        // Moving the camera replaces the stop with the address found at the new map centre.
        AppRun.until("stop from the map centre") { stop.text.toString() == "Покровка, 3" }

        app.findViewById<View>(R.id.b_finish).performClick()
        val request = CreateOrderRepository.getInstance().getRequest()!!
        assertEquals(listOf("Тверская улица, 1", "Покровка, 3", "улица Арбат, 10"), request.addresses)
        // The points match the addresses one for one; the pickup "55.757, 37.613" is the starting
        // position with trailing zeros dropped.
        assertEquals(listOf("55.757, 37.613", "55.758, 37.642", "55.7515, 37.596"), request.geoPoints)
        val taxi = app.screen<MainFragmentTaxi>()
        AppRun.until("route on the map") { taxi.googleMap?.polylines?.size == 1 }
        AppRun.quiet()
        Thread.sleep(1_500)
        taxi.googleMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(55.7370, 37.6280), 17f))
        // Panning the taxi map after the route is drawn replaces the pickup with the address at
        // the new centre.
        AppRun.until("pickup from the rider's pan") { CreateOrderRepository.getInstance().getRequest()!!.addresses[0] == "Пятницкая улица, 41" }
    }

    @Test
    fun withoutSuggestionsTheRidersLastAddressesAreShown() {
        AppRun.signedIn()
        // An order is created and then cancelled through the API, so the rider has past addresses
        // but no active order.
        AppRun.api("api/client/createOrder?token=${AppRun.token}", json = """{"geo_points":["55.76, 37.62","55.75, 37.60"],"addresses":["Дом","Работа"],
            "transportation_tariffs_id":[1],"order_estimation_id":-1,"payment_type":0,"service_ids":""}""")
        AppRun.api("api/client/cancelOrder", "token" to AppRun.token, "order_id" to AppRun.backend.lastOrderId().toString(), "reason" to "2")
        val app = AppRun.taxiScreen(55.7570, 37.6130, signIn = false)
        app.findViewById<View>(R.id.container_address_pin).performClick()
        app.screen<FragmentSelectingLocation>()
        AppRun.quiet()
        app.findViewById<EditText>(R.id.et_end_address).setText("дом")
        val list = app.findViewById<RecyclerView>(R.id.rv_addresses)
        list.tapRow("Дом")
        // A past address row is marked with its icon.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById<View>(R.id.iv_icon).visibility)
    }
}
