/*
 * Follows the taxi screen from a starting position. The pickup address tracks first the position
 * and then the map centre, and the order request takes the new address. The pre-order button then
 * opens the trip settings sheet, whose tariff rows and summary fields are checked.
 */
package com.ixvolix.client

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.ixvolix.client.AppRun.screen
import com.ixvolix.client.AppRun.sheet
import com.ixvolix.client.fragments.FragmentTripSetting
import com.ixvolix.client.fragments.MainFragmentTaxi
import com.ixvolix.client.repo.CreateOrderRepository
import com.ixvolix.client.repo.TransportationTariffRepository
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TaxiScreenTest {

    @Test
    fun pickupFollowsThePositionAndTheMapCentreAndTheSheetShowsTariffs() {
        val app = AppRun.taxiScreen(55.7570, 37.6130)
        val taxi = app.screen<MainFragmentTaxi>()
        val address = app.findViewById<TextView>(R.id.tv_address)
        AppRun.until("pickup address") { address.text == "Тверская улица, 1" }
        AppRun.until("tariffs") { TransportationTariffRepository.getInstance().getTransportationTariffs()?.size == 3 }

        taxi.googleMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(55.7590, 37.6500), 17f))
        AppRun.until("address of the map centre") { address.text == "Покровка, 27" }
        // The centre's address replaces the pickup in the request instead of joining it, so the
        // list holds one entry.
        assertEquals(listOf("Покровка, 27"), CreateOrderRepository.getInstance().getRequest()!!.addresses)

        app.findViewById<View>(R.id.b_pre_order).performClick()
        app.screen<MainFragmentTaxi>()
        // The sheet opens over the same screen, so the taxi screen stays active while sheet()
        // turns into the trip settings.
        AppRun.until("trip settings") { app.sheet() is FragmentTripSetting }
        val rows = app.findViewById<LinearLayout>(R.id.container_tariff)
        AppRun.until("tariff rows") { rows.childCount == 3 }
        // Tariffs that arrive again rebuild the rows instead of adding to them.
        AppRun.quiet()
        val settings = app.sheet() as FragmentTripSetting
        // Feeding the current list back in counts as a second arrival of the same three tariffs.
        TransportationTariffRepository.getInstance().setTransportationTariffs(TransportationTariffRepository.getInstance().getTransportationTariffs()!!)
        AppRun.idle()
        // Three rows, not six, show that the second arrival did not add to the first.
        assertEquals(3, settings.requireView().findViewById<LinearLayout>(R.id.container_tariff).childCount)
        assertEquals("Эконом", rows.getChildAt(0).findViewById<TextView>(R.id.tv_tariff_name).text.toString())
        assertEquals("150 руб.", rows.getChildAt(0).findViewById<TextView>(R.id.tv_sum).text.toString())
        // The summary starts with the map centre as pickup, now as the time, cash as the payment
        // and the first tariff selected.
        assertEquals("Покровка, 27", app.findViewById<TextView>(R.id.tv_address_start).text.toString())
        assertEquals("Сейчас", app.findViewById<TextView>(R.id.tv_deadline).text.toString())
        assertEquals("Наличными", app.findViewById<TextView>(R.id.tv_selected_payment_way).text.toString())
        assertEquals("Эконом", app.findViewById<TextView>(R.id.tv_selected_tariff_name).text.toString())
    }
}
