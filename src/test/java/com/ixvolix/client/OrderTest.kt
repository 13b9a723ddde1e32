/*
 * Covers calling a taxi from the trip settings sheet. With bonus payment the server refuses and
 * the error dialog shows its message. A cash call then switches to the driver search sheet with
 * its single map circle. A request missing order data is refused with its own message. Taxi
 * screens open at fixed coordinates, which set the pickup address.
 */
package com.ixvolix.client

import android.view.View
import android.widget.TextView
import android.widget.LinearLayout
import com.ixvolix.client.AppRun.pay
import com.ixvolix.client.AppRun.routeTo
import com.ixvolix.client.AppRun.screen
import com.ixvolix.client.AppRun.sheet
import com.ixvolix.client.AppRun.tripSettings
import com.ixvolix.client.fragments.FragmentSearchDriver
import com.ixvolix.client.fragments.FragmentTripSetting
import com.ixvolix.client.fragments.MainFragmentTaxi
import com.ixvolix.client.repo.CreateOrderRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OrderTest {

    @After
    fun dispatchAtOnce() {
        AppRun.backend.dispatchDelayMillis = 0
    }

    @Test
    fun callTaxiShowsTheServersRefusalThenTheSearchScreenWithThePulse() {
        // Keeps the order searching so the search sheet and its circle stay up while they are
        // checked.
        AppRun.backend.dispatchDelayMillis = 600_000
        val app = AppRun.taxiScreen(55.7570, 37.6130)
        // Picks the first tariff in the container before drawing the route.
        app.tripSettings().requireView().findViewById<LinearLayout>(R.id.container_tariff).getChildAt(0).performClick()
        // The route's centre lies near other known addresses: drawing the route must not move the pickup.
        app.routeTo("покровка, 27", "Покровка, 27")

        app.pay("Оплата бонусами")
        app.tripSettings().requireView().findViewById<View>(R.id.b_call_taxi).performClick()
        assertEquals("Недостаточно бонусов для оплаты поездки", AppRun.dialogText(R.id.tv_error))

        // Switching to cash lets the same request through on the next call.
        app.pay("Наличными")
        // The pickup still matches the starting coordinates after the route was drawn.
        assertEquals("Тверская улица, 1", app.tripSettings().requireView().findViewById<TextView>(R.id.tv_address_start).text.toString())
        app.tripSettings().requireView().findViewById<View>(R.id.b_call_taxi).performClick()
        AppRun.until("search screen") { app.sheet() is FragmentSearchDriver }
        val taxi = app.screen<MainFragmentTaxi>()
        AppRun.until("pulse") { taxi.googleMap?.circles?.size == 1 }
        // The pre-order button is hidden while the search runs.
        assertEquals(View.GONE, app.findViewById<View>(R.id.b_pre_order).visibility)
        assertEquals(listOf("Тверская улица, 1", "Покровка, 27"), CreateOrderRepository.getInstance().getRequest()!!.addresses)
        // The backend stores the addresses in request order, with the pickup first.
        assertEquals("[\"Тверская улица, 1\",\"Покровка, 27\"]", AppRun.api("api/client/getOrderInfo?token=${AppRun.token}").getJSONObject("order_info").getJSONArray("addresses").toString())
    }

    @Test
    fun anIncompleteRequestIsRefusedWithItsMessage() {
        val app = AppRun.taxiScreen(59.9343, 30.3351)
        // Opens trip settings straight from the pre-order button, with no destination chosen.
        app.findViewById<View>(R.id.b_pre_order).performClick()
        AppRun.until("trip settings") { app.sheet() is FragmentTripSetting }
        app.findViewById<View>(R.id.b_call_taxi).performClick()
        assertEquals("Заполните информацию для заказа", AppRun.dialogText(R.id.tv_error))
    }
}
