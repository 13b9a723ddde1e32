package com.ixvolix.client

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import android.widget.LinearLayout
import com.ixvolix.client.fragments.FragmentSelectingLocation
import com.ixvolix.client.fragments.FragmentSelectingPaymentWay
import org.robolectric.shadows.ShadowAlertDialog
import com.ixvolix.client.fragments.FragmentTripSetting
import com.ixvolix.client.fragments.MainFragmentTaxi
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import androidx.fragment.app.Fragment
import com.ixvolix.client.activities.MainActivity
import com.ixvolix.client.activities.SplashActivity
import com.ixvolix.client.repo.CreateOrderRepository
import com.ixvolix.client.repo.NotificationRepository
import com.ixvolix.client.repo.OrderEstimationRepository
import com.ixvolix.client.repo.PaymentRepository
import com.ixvolix.client.repo.ProfileRepository
import com.ixvolix.client.repo.TransportationTariffRepository
import com.ixvolix.ACCESS_TOKEN_KEY
import com.karumi.dexter.Dexter
import com.pixplicity.easyprefs.library.Prefs
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import standin.backend.Backend
import java.time.Duration

/** Runs the app as the launcher does: SplashActivity, then the MainActivity it starts. */
object AppRun {

    /** One backend stand-in for the whole run: BASE_API is read once, when the app first needs it. */
    val backend: Backend by lazy { Backend(0).also { System.setProperty("BASE_API", it.url()) } }

    /** The repositories (and Dexter's pending request) are process-wide singletons; a new run of the app starts them afresh. */
    private val repositories = listOf(CreateOrderRepository::class.java, NotificationRepository::class.java, OrderEstimationRepository::class.java,
        PaymentRepository::class.java, ProfileRepository::class.java, TransportationTariffRepository::class.java)

    private val running = mutableListOf<ActivityController<*>>()

    fun start(): MainActivity {
        backend
        // The previous run stops (dropping its pending answers), and what was still on its way lands before the reset.
        running.forEach { runCatching { it.pause().stop().destroy() } }
        running.clear()
        Thread.sleep(200)
        idle()
        (repositories + Dexter::class.java).forEach { it.getDeclaredField("instance").apply { isAccessible = true }.set(null, null) }
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().also { running.add(it) }.get()
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)
        return Robolectric.buildActivity(MainActivity::class.java, next).setup().also { running.add(it) }.get().also { idle() }
    }

    /** A rider who signed in before: the token is stored, as code entry stores it. Returns the phone. */
    fun signedIn(phone: String = "7900" + (1000000..9999999).random()): String {
        api("api/requestSMSCodeClient?phone_number=$phone")
        token = api("api/authenticateClients", "phone_number" to phone, "password" to backend.smsCode(phone)).getString("token")
        Prefs.putString(ACCESS_TOKEN_KEY, token)
        return phone
    }

    var token = ""

    /** A call to the backend outside the app (a GET without a form), e.g. to set up what a rider did before. */
    fun api(path: String, vararg form: Pair<String, String>, json: String? = null): JSONObject {
        val request = Request.Builder().url(backend.url() + path)
        if (json != null) request.post(json.toRequestBody("application/json".toMediaType()))
        else if (form.isNotEmpty()) request.post(FormBody.Builder().apply { form.forEach { add(it.first, it.second) } }.build())
        return OkHttpClient().newCall(request.build()).execute().use { JSONObject(it.body!!.string()) }
    }

    /** The device's position, as its location provider reports it. */
    fun position(latitude: Double, longitude: Double) {
        val manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude
            this.longitude = longitude
            time = System.currentTimeMillis()
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
    }

    /** A signed-in rider with location permission at the given place, on the taxi screen. */
    fun taxiScreen(latitude: Double = 55.7570, longitude: Double = 37.6130, signIn: Boolean = true): MainActivity {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        position(latitude, longitude)
        if (signIn) signedIn()
        return start().also { it.screen<MainFragmentTaxi>() }
    }

    /** The row of a list whose view [id] shows the text, once the list shows it. */
    fun RecyclerView.row(id: Int, text: String): View {
        val row = { (0 until childCount).map { getChildAt(it) }.firstOrNull { it.findViewById<TextView>(id)?.text.toString() == text } }
        until("row $text") { row() != null }
        return row()!!
    }

    /** Taps the address row that shows the given text. */
    fun RecyclerView.tapRow(text: String) = row(R.id.tv_name, text).performClick()

    /** Picks the destination from the suggestions on the address screen and finishes, as a rider does. */
    fun MainActivity.routeTo(query: String, address: String) {
        until("pickup") { CreateOrderRepository.getInstance().getRequest()?.geoPoints?.size == 1 }
        findViewById<View>(R.id.container_address_pin).performClick()
        screen<FragmentSelectingLocation>()
        quiet()
        findViewById<EditText>(R.id.et_end_address).setText(query)
        findViewById<RecyclerView>(R.id.rv_addresses).tapRow(address)
        until("destination point") { findViewById<EditText>(R.id.et_end_address).tag != null }
        // A rider spends more than a second on this screen (the app times camera moves by the wall clock).
        Thread.sleep(1_500)
        findViewById<View>(R.id.b_finish).performClick()
        assertEquals(2, CreateOrderRepository.getInstance().getRequest()!!.geoPoints.size)
        screen<MainFragmentTaxi>()
    }

    /** Opens the trip settings in the bottom sheet, as the order button does. */
    fun MainActivity.tripSettings(): FragmentTripSetting {
        findViewById<View>(R.id.b_pre_order).performClick()
        until("trip settings with tariff rows") {
            (sheet() as? FragmentTripSetting)?.view?.findViewById<LinearLayout>(R.id.container_tariff)?.childCount ?: 0 > 0
        }
        // Every change of the request puts fresh trip settings into the sheet: let the app's requests settle first.
        quiet()
        return sheet() as FragmentTripSetting
    }

    /** The dialog the app shows last; fails when it is not there. */
    fun dialogText(id: Int): String {
        until("dialog") { (ShadowAlertDialog.getLatestAlertDialog() as android.app.AlertDialog?)?.findViewById<TextView>(id) != null }
        return (ShadowAlertDialog.getLatestAlertDialog() as android.app.AlertDialog).findViewById<TextView>(id).text.toString()
    }

    /** Chooses a payment way on its screen and comes back, as a rider does. */
    fun MainActivity.pay(title: String) {
        tripSettings().requireView().findViewById<View>(R.id.b_payment).performClick()
        screen<FragmentSelectingPaymentWay>()
        findViewById<RecyclerView>(R.id.rv).row(R.id.tvTitle, title).performClick()
        onBackPressed()
        screen<MainFragmentTaxi>()
    }

    /** Orders an economy car to Prospekt Mira, 119 and pays cash, as a rider does; returns the order's id. */
    fun MainActivity.orderTaxi(): Int {
        tripSettings().requireView().findViewById<LinearLayout>(R.id.container_tariff).getChildAt(0).performClick()
        routeTo("мира, 119", "Проспект Мира, 119")
        tripSettings().requireView().findViewById<View>(R.id.b_call_taxi).performClick()
        until("the active order") { ProfileRepository.getInstance().getProfile()?.order?.id != null }
        return ProfileRepository.getInstance().getProfile()!!.order!!.id!!
    }

    /** Waits until the app has sent no request to the backend for a while. */
    fun quiet() {
        var seen = -1
        while (seen != backend.log.size) {
            seen = backend.log.size
            Thread.sleep(300)
            idle()
        }
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    /** Lets main-thread work and background requests settle until the condition holds (10 s at most). */
    fun until(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            if (System.currentTimeMillis() > deadline) throw AssertionError("timed out waiting for $what")
            Thread.sleep(20)
            idle()
        }
    }

    /** What the taxi screen's bottom sheet holds. */
    fun MainActivity.sheet(): Fragment? = (getActiveFragment() as? MainFragmentTaxi)?.childFragmentManager?.findFragmentById(R.id.full_fragment_container)

    inline fun <reified T : Fragment> MainActivity.screen(): T {
        until("screen ${T::class.java.simpleName}") { getActiveFragment() is T }
        return getActiveFragment() as T
    }
}
