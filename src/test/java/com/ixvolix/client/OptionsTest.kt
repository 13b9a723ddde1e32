/*
 * Drives the taxi screen through the payment, time and extras sheets, checking that each choice
 * lands in the shared order request held by CreateOrderRepository and that the placed order
 * carries it. The steps run in a fixed order: payment, then time, then comment and service, then
 * the order itself. Back closes each sheet before the next button is looked up, because those
 * buttons sit on the trip settings sheet. The order is finally read back from the backend, so the
 * check covers what was sent and not only the local request.
 */
package com.ixvolix.client

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixvolix.client.AppRun.pay
import com.ixvolix.client.AppRun.orderTaxi
import com.ixvolix.client.AppRun.row
import com.ixvolix.client.AppRun.screen
import com.ixvolix.client.AppRun.sheet
import com.ixvolix.client.AppRun.tripSettings
import com.ixvolix.client.fragments.FragmentSelectingMore
import com.ixvolix.client.fragments.FragmentSelectingPaymentWay
import com.ixvolix.client.fragments.FragmentSelectingTime
import com.ixvolix.client.fragments.MainFragmentTaxi
import com.ixvolix.client.repo.CreateOrderRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class OptionsTest {

    @Test
    fun paymentWayTimeCommentAndServiceGoIntoTheRequest() {
        // data.json's organisation 7 pays for this rider.
        val phone = AppRun.signedIn("79010000001")
        AppRun.backend.seedCard(phone, "card-1", "427600******1234", "12/29")
        val app = AppRun.taxiScreen(signIn = false)
        // This is a lambda rather than a value because the repository is read again at each call,
        // so every assertion sees the request as it stands after the last tap. The !! fails the
        // test at once if no request exists yet.
        val request = { CreateOrderRepository.getInstance().getRequest()!! }

        app.tripSettings().requireView().findViewById<LinearLayout>(R.id.b_payment).performClick()
        app.screen<FragmentSelectingPaymentWay>()
        val ways = app.findViewById<RecyclerView>(R.id.rv)
        // The list is bound asynchronously, so the test waits until four payment rows exist before
        // it reads the bonus row or taps the card row.
        AppRun.until("payment ways") { ways.childCount == 4 }
        assertEquals("У вас 0 бонусов", ways.row(R.id.tvTitle, "Оплата бонусами").findViewById<TextView>(R.id.tvDescribe).text.toString())
        ways.row(R.id.tvTitle, "По карте").performClick()
        // Picking the card row sets payment type 1 and stores the id of the one card seeded above.
        assertEquals(1, request().paymentType)
        assertEquals("card-1", request().paymentCardId)
        app.onBackPressed()
        app.screen<MainFragmentTaxi>()
        // The label shows only the last four digits of the masked number, so "427600******1234"
        // becomes "**** 1234".
        assertEquals("**** 1234", app.tripSettings().requireView().findViewById<TextView>(R.id.tv_selected_payment_way).text.toString())
        app.pay("Корпоративная")
        assertEquals(3, request().paymentType)
        assertEquals("Корпоративная", app.tripSettings().requireView().findViewById<TextView>(R.id.tv_selected_payment_way).text.toString())

        app.findViewById<LinearLayout>(R.id.b_time_select).performClick()
        AppRun.until("times") { app.sheet() is FragmentSelectingTime }
        val times = app.findViewById<RecyclerView>(R.id.rv)
        AppRun.until("time rows") { times.childCount == 5 }
        // Taken before the tap, so the 29 to 31 minute window allows for the time the tap and
        // idling take. For example, a start at 12:00:00.000 and a deadline of 12:30:00 give 30
        // minutes, inside the window.
        val before = System.currentTimeMillis()
        times.row(R.id.tvTitle, "Через 30 минут").performClick()
        AppRun.idle()
        assertEquals(1, CreateOrderRepository.getInstance().getDeadlineType())
        // SimpleDateFormat parses in the default time zone, the same frame that
        // System.currentTimeMillis is compared against here.
        val deadline = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(request().deadline!!)!!.time
        assertTrue(deadline - before in 29 * 60_000L..31 * 60_000L)

        app.onBackPressed()
        AppRun.until("trip settings again") { app.sheet() !is FragmentSelectingTime }
        app.tripSettings().requireView().findViewById<LinearLayout>(R.id.b_more).performClick()
        app.screen<FragmentSelectingMore>()
        app.findViewById<EditText>(R.id.et_comment).setText("Подъезд 2")
        val services = app.findViewById<RecyclerView>(R.id.rvServices)
        AppRun.until("services") { services.childCount == 2 }
        services.row(R.id.tvServiceName, "Детское кресло").performClick()
        AppRun.idle()
        assertEquals("Подъезд 2", request().comment)
        // serviceIds is a comma list, so one chosen service with id 1 gives the plain string "1".
        assertEquals("1", request().serviceIds)
        // A rebound row still shows the service as chosen.
        services.adapter!!.notifyDataSetChanged()
        AppRun.idle()
        assertEquals(View.VISIBLE, services.row(R.id.tvServiceName, "Детское кресло").findViewById<View>(R.id.ivChecked).visibility)

        app.onBackPressed()
        app.screen<MainFragmentTaxi>()
        app.orderTaxi()
        val order = AppRun.api("api/client/getOrderInfo?token=${AppRun.token}").getJSONObject("order_info")
        // Type 3 is the corporate way picked last, so it overrides the card chosen earlier.
        assertEquals(3, order.getInt("payment_type"))
        assertEquals(7, order.getInt("organization_id"))
        assertEquals("Подъезд 2", order.getString("comment"))
    }
}
