package com.ixvolix.client

import android.view.View
import android.widget.LinearLayout
import com.ixvolix.client.AppRun.pay
import com.ixvolix.client.AppRun.routeTo
import com.ixvolix.client.AppRun.screen
import com.ixvolix.client.AppRun.tripSettings
import com.ixvolix.client.fragments.FragmentSearchDriver
import com.ixvolix.client.fragments.FragmentTripSetting
import com.ixvolix.client.fragments.MainFragmentTaxi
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
        AppRun.backend.dispatchDelayMillis = 600_000
        val app = AppRun.taxiScreen()
        app.tripSettings().requireView().findViewById<LinearLayout>(R.id.container_tariff).getChildAt(0).performClick()
        app.routeTo("мира, 119", "Проспект Мира, 119")

        app.pay("Оплата бонусами")
        app.tripSettings().requireView().findViewById<View>(R.id.b_call_taxi).performClick()
        assertEquals("Недостаточно бонусов для оплаты поездки", AppRun.dialogText(R.id.tv_error))

        app.pay("Наличными")
        app.tripSettings().requireView().findViewById<View>(R.id.b_call_taxi).performClick()
        AppRun.until("search screen") { app.supportFragmentManager.findFragmentById(R.id.full_fragment_container) is FragmentSearchDriver }
        val taxi = app.screen<MainFragmentTaxi>()
        AppRun.until("pulse") { taxi.googleMap?.circles?.size == 1 }
        assertEquals(View.GONE, app.findViewById<View>(R.id.b_pre_order).visibility)
    }

    @Test
    fun anIncompleteRequestIsRefusedWithItsMessage() {
        val app = AppRun.taxiScreen(59.9343, 30.3351)
        app.findViewById<View>(R.id.b_pre_order).performClick()
        AppRun.until("trip settings") { app.supportFragmentManager.findFragmentById(R.id.full_fragment_container) is FragmentTripSetting }
        app.findViewById<View>(R.id.b_call_taxi).performClick()
        assertEquals("Заполните информацию для заказа", AppRun.dialogText(R.id.tv_error))
    }
}
