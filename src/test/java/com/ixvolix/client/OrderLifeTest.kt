/*
 * Follows an order from placement to its end: cancelling with a reason, driver status pushes,
 * driver movement and cancel pushes, and rating a completed trip. Each test first changes state
 * through AppRun.backend, then announces the change with a push fed straight into the messaging
 * service. It then checks the screen, the repositories and the order read back from the API. The
 * After hook resets the dispatch delay that some tests raise to keep an order searching.
 */
package com.ixvolix.client

import android.app.NotificationManager
import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.messaging.RemoteMessage
import com.ixvolix.client.AppRun.orderTaxi
import com.ixvolix.client.AppRun.screen
import com.ixvolix.client.AppRun.sheet
import com.ixvolix.client.Notification.MyFirebaseMessagingService
import com.ixvolix.client.activities.MainActivity
import com.ixvolix.client.fragments.FragmentActiveOrder
import com.ixvolix.client.fragments.FragmentSearchDriver
import com.ixvolix.client.fragments.FragmentTripEndDetail
import com.ixvolix.client.fragments.FragmentTripRateDetail
import com.ixvolix.client.fragments.MainFragmentTaxi
import com.ixvolix.client.repo.CreateOrderRepository
import com.ixvolix.client.repo.NotificationRepository
import com.ixvolix.client.repo.ProfileRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class OrderLifeTest {

    @After
    fun dispatchAtOnce() {
        // AppRun is an object, so its backend outlives one test; a raised delay would otherwise
        // carry into the next test.
        AppRun.backend.dispatchDelayMillis = 0
    }

    /**
     * The service is built through Robolectric so its lifecycle has run, then it gets a
     * RemoteMessage whose data map holds the given pairs.
     */
    private fun push(vararg data: Pair<String, String>) =
        Robolectric.setupService(MyFirebaseMessagingService::class.java).onMessageReceived(RemoteMessage(mapOf(*data)))

    /**
     * The cast fails the test if the latest dialog is not a platform AlertDialog.
     */
    private fun dialog() = ShadowAlertDialog.getLatestAlertDialog() as android.app.AlertDialog

    /** Whether the view lies whole inside the window, where the rider sees it. */
    private fun onScreen(app: MainActivity, id: Int): Boolean {
        // A missing view counts as off screen rather than throwing, so the until polls can keep
        // waiting.
        val view = app.findViewById<View>(id) ?: return false
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        // The view must be shown, have a height, and have its top and bottom inside the decor
        // view. For example, a top of 1800 and a height of 200 in a 1920 high window reaches 2000
        // and fails.
        return view.isShown && view.height > 0 && at[1] >= 0 && at[1] + view.height <= app.window.decorView.height
    }

    @Test
    fun cancelWithAReasonResetsTheScreen() {
        // A ten minute delay keeps the order in its searching state for the whole test.
        AppRun.backend.dispatchDelayMillis = 600_000
        val orderId = AppRun.taxiScreen().orderTaxi()
        // The app is started again while the order is searching: its sheet is on the screen.
        val app = AppRun.start()
        AppRun.until("search screen") { app.sheet() is FragmentSearchDriver && onScreen(app, R.id.b_cancel) }
        app.findViewById<TextView>(R.id.b_cancel).performClick()
        // The seven reason boxes are resolved by their resource names, et_1 through et_7, using
        // the helper below.
        val reasons = (1..7).map { dialog().findViewById<CheckBox>(resources("et_$it")) }
        // The first reason starts ticked. This tap unticks it, so confirming has no reason and the
        // dialog must stay open.
        reasons[0].performClick()
        dialog().findViewById<TextView>(R.id.b_positive).performClick()
        assertTrue("no reason, no cancel", dialog().isShowing)
        // Re-ticks the first reason so the next tap happens while the default is set.
        reasons[0].performClick()
        // Another reason is tapped once while the default one is ticked.
        reasons[2].performClick()
        // Only one reason stays ticked: ticking the third clears the first.
        assertEquals(listOf(false, false, true, false, false, false, false), reasons.map { it.isChecked })
        dialog().findViewById<TextView>(R.id.b_positive).performClick()
        AppRun.until("screen reset") { app.findViewById<View>(R.id.b_pre_order)?.visibility == View.VISIBLE }
        assertNull(ProfileRepository.getInstance().getProfile()!!.order)
        val cancelled = AppRun.api("api/client/getOrderInfo?token=${AppRun.token}&order_id=$orderId").getJSONObject("order_info")
        // Status 3 is what the backend reports for this cancelled order. Reason 3 matches the
        // third box, et_3.
        assertEquals(3, cancelled.getInt("status"))
        assertEquals(3, cancelled.getInt("reason"))
        assertEquals(View.VISIBLE, app.findViewById<View>(R.id.container_address_pin).visibility)
    }

    /**
     * getIdentifier returns 0 when no id of that name exists in the package.
     */
    private fun resources(name: String) = RuntimeEnvironment.getApplication().resources.getIdentifier(name, "id", "com.ixvolix.client")

    @Test
    fun aDriverOnTheWayThenWaitingThenDrivingWithCallAndDetails() {
        // With the dispatch delay at zero, the order moves on without waiting, so the restarted
        // app is expected on the active order sheet.
        val orderId = AppRun.taxiScreen().orderTaxi()
        val app = AppRun.start()
        val taxi = app.screen<MainFragmentTaxi>()
        // Waits for the car text and not just the sheet, since the sheet can exist before the
        // order is bound to it.
        AppRun.until("active order sheet") { (app.sheet() as? FragmentActiveOrder)?.view?.findViewById<TextView>(R.id.tv_car_model)?.text?.isNotEmpty() == true }
        val order = ProfileRepository.getInstance().getProfile()!!.order!!
        assertEquals("${order.carMark} ${order.carModel}, ${order.carStateNumber}", app.findViewById<TextView>(R.id.tv_car_model).text.toString())
        assertEquals("${order.tripCost}₽", app.findViewById<TextView>(R.id.tvPrice).text.toString())
        // The estimate is divided by 60 and labelled in minutes, so an estimate of 600 shows as
        // "10 минут".
        assertEquals("${order.performerEstimate!! / 60} минут", app.findViewById<TextView>(R.id.tv_estimate_time).text.toString())
        assertEquals("Водитель в пути", app.findViewById<View>(R.id.toolbar_active_order).findViewById<TextView>(R.id.tvTitle).text.toString())
        AppRun.until("active order sheet on the screen") { onScreen(app, R.id.tv_car_model) && onScreen(app, R.id.tvPrice) }
        AppRun.until("driver marker") { taxi.driverMarker != null }
        // The marker starts at the performer location from the profile, converted to doubles for
        // LatLng.
        assertEquals(LatLng(order.performerLocation!!.latitude!!.toDouble(), order.performerLocation!!.longitude!!.toDouble()), taxi.driverMarker!!.position)

        // For each status the backend is changed first and the push follows. The toolbar title,
        // the route block and the distance are then checked: 3 gives the waiting title, 4 the
        // in-progress title.
        for ((status, title) in listOf(3 to "Вас ожидает", 4 to "Выполняется")) {
            AppRun.backend.driverStatus(orderId, status)
            push("action" to "performerStatusChanged", "orderId" to "$orderId")
            AppRun.until(title) { app.findViewById<View>(R.id.toolbar_active_order).findViewById<TextView>(R.id.tvTitle).text == title }
            AppRun.until("route block") { app.findViewById<View>(R.id.container_route)?.visibility == View.VISIBLE }
            assertEquals("${order.tripDistance} км", app.findViewById<TextView>(R.id.tv_long).text.toString())
        }

        app.findViewById<View>(R.id.b_call).performClick()
        dialog().findViewById<TextView>(R.id.b_call_driver).performClick()
        // Calling the driver starts an activity whose data is a tel: URI with the performer's
        // number.
        assertEquals("tel:${order.performerPhoneNumber}", shadowOf(app).nextStartedActivity.data.toString())
        dialog().findViewById<TextView>(R.id.b_close).performClick()

        app.findViewById<View>(R.id.b_info).performClick()
        // The info button opens the trip details screen with the order's tariff and final address.
        app.screen<FragmentTripEndDetail>()
        assertEquals("Эконом", app.findViewById<TextView>(R.id.tv_class).text.toString())
        assertEquals("Проспект Мира, 119", app.findViewById<TextView>(R.id.tv_end).text.toString())
    }

    @Test
    fun pushMessagesMoveTheDriverAndCancelTheOrder() {
        val orderId = AppRun.taxiScreen().orderTaxi()
        val app = AppRun.start()
        val taxi = app.screen<MainFragmentTaxi>()
        // The marker has to exist before the location push so its new position can be read below.
        AppRun.until("driver marker") { taxi.driverMarker != null }

        push("title" to "Водитель рядом", "message" to "Машина подъезжает", "action" to "performerLocationChanged", "orderId" to "$orderId",
            "latitude" to "55.758", "longitude" to "37.615", "bearing" to "90")
        // A push with a title posts exactly one system notification, carrying that title.
        val shown = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        assertEquals(1, shown.size)
        assertEquals("Водитель рядом", shadowOf(shown[0]).contentTitle)
        AppRun.idle()
        // The main looper is run four seconds ahead so that delayed work posted for the move has
        // finished before the marker is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertEquals(LatLng(55.758, 37.615), taxi.driverMarker!!.position)
        // The pushed bearing of 90 becomes the marker rotation.
        assertEquals(90f, taxi.driverMarker!!.rotation)

        push("message" to "без заголовка", "action" to "orderCanceled", "orderId" to "$orderId")
        assertEquals("a message without a title is not shown", 1, shown.size)
        AppRun.until("screen reset") { app.findViewById<View>(R.id.b_pre_order)?.visibility == View.VISIBLE }
        assertNull(ProfileRepository.getInstance().getProfile()!!.order)
        // Handling the cancel push also leaves the notification queue empty.
        assertEquals(0, NotificationRepository.getInstance().getNotifications()!!.size)
    }

    @Test
    fun aCompletedTripIsRatedWithStarsAndAComment() {
        val orderId = AppRun.taxiScreen().orderTaxi()
        val app = AppRun.start()
        AppRun.until("active order sheet") { app.sheet() is FragmentActiveOrder }
        // The backend completes the order before the push tells the app, so the app finds it
        // completed when it reacts.
        AppRun.backend.completeOrder(orderId)
        push("title" to "Поездка завершена", "message" to "Спасибо", "action" to "performerCompletedOrder", "orderId" to "$orderId")
        // The tariffs for the position arrive as the push is handled: the request changes while the rating screen replaces the taxi screen.
        CreateOrderRepository.getInstance().addTransportationTariffId(1)
        val rating = app.screen<FragmentTripRateDetail>()
        assertEquals("Проспект Мира, 119", app.findViewById<TextView>(R.id.tv_end).text.toString())
        // On the rating screen, b_cancel opens the rating dialog.
        app.findViewById<View>(R.id.b_cancel).performClick()
        val stars = dialog().findViewById<LinearLayout>(R.id.container_star)
        // The child at index 3 is the fourth star, so the rating sent is 4.
        stars.getChildAt(3).performClick()
        dialog().findViewById<EditText>(R.id.et_comment).setText("Отличный водитель")
        dialog().findViewById<TextView>(R.id.b_positive).performClick()
        // Compared by identity: the rating fragment instance itself must leave the active slot.
        AppRun.until("rating screen closed") { app.getActiveFragment() !== rating }
        AppRun.until("ordering again") { app.findViewById<View>(R.id.b_pre_order)?.visibility == View.VISIBLE }
        assertNull(ProfileRepository.getInstance().getProfile()!!.order)
        val sent = AppRun.api("api/client/getOrderInfo?token=${AppRun.token}&order_id=$orderId").getJSONObject("order_info")
        assertEquals(4, sent.getInt("rating"))
        assertEquals("Отличный водитель", sent.getString("feedback_client"))
    }
}
