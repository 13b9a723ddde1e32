/*
 * Checks the whole estimation path on the taxi screen. A signed-in rider picks the first tariff
 * and a destination. The app then fetches estimations, shows the economy trip time in minutes and
 * draws the two-point route on the map. Finally, the tariff row's price is replaced with the
 * estimated cost.
 */
package com.ixvolix.client

import android.widget.LinearLayout
import android.widget.TextView
import com.ixvolix.client.AppRun.routeTo
import com.ixvolix.client.AppRun.screen
import com.ixvolix.client.AppRun.tripSettings
import com.ixvolix.client.activities.MainActivity
import com.ixvolix.client.fragments.MainFragmentTaxi
import com.ixvolix.client.repo.OrderEstimationRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EstimationTest {

    /**
     * Each call taps the order button and waits for a fresh trip-settings sheet, so earlier row
     * views may no longer be on screen.
     */
    private fun tariffRows(app: MainActivity) = app.tripSettings().requireView().findViewById<LinearLayout>(R.id.container_tariff)

    @Test
    fun aRouteGetsPricesPerTariffTheDrawnRouteAndTheTimeLabel() {
        val app = AppRun.taxiScreen(55.7570, 37.6130)
        tariffRows(app).getChildAt(0).performClick()
        app.routeTo("мира, 119", "Проспект Мира, 119")
        val estimations = OrderEstimationRepository.getInstance()
        // The route polyline having two points shows that the estimation reply for the chosen
        // route has arrived.
        AppRun.until("estimations of the route") { estimations.getRoute()?.routePolyline?.size == 2 }
        AppRun.quiet()
        // Tariff id 1 is read as economy; its estimate is in seconds and is shown in whole
        // minutes, e.g. 1260 gives "21 минут".
        val economy = estimations.getOrderEstimationId(1)!!
        assertEquals("${economy.estimate!! / 60} минут", app.findViewById<TextView>(R.id.tv_estimation_time).text.toString())
        val taxi = app.screen<MainFragmentTaxi>()
        AppRun.until("route on the map") { taxi.googleMap?.polylines?.singleOrNull()?.points?.size == 2 }

        // The rows are looked up again because every change of the request puts new trip settings
        // into the sheet.
        val row = tariffRows(app).getChildAt(0)
        // The estimate is read anew on each check, since a later estimation reply can replace it.
        AppRun.until("estimated price") { row.findViewById<TextView>(R.id.tv_sum).text == "${estimations.getOrderEstimationId(1)!!.resultTripCost} руб." }
        assertNotEquals("150 руб.", row.findViewById<TextView>(R.id.tv_sum).text.toString())
    }
}
