package com.ixvolix.client

import android.os.Looper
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
import com.pixplicity.easyprefs.library.Prefs
import okhttp3.FormBody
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

    /** The repositories are app-wide singletons; a new run of the app starts them afresh. */
    private val repositories = listOf(CreateOrderRepository::class.java, NotificationRepository::class.java, OrderEstimationRepository::class.java,
        PaymentRepository::class.java, ProfileRepository::class.java, TransportationTariffRepository::class.java)

    fun start(): MainActivity {
        backend
        repositories.forEach { it.getDeclaredField("instance").apply { isAccessible = true }.set(null, null) }
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)
        return Robolectric.buildActivity(MainActivity::class.java, next).setup().get().also { idle() }
    }

    /** A rider who signed in before: the token is stored, as code entry stores it. Returns the phone. */
    fun signedIn(phone: String = "7900" + (1000000..9999999).random()): String {
        val client = OkHttpClient()
        fun call(request: Request) = client.newCall(request).execute().use { JSONObject(it.body!!.string()) }
        call(Request.Builder().url(backend.url() + "api/requestSMSCodeClient?phone_number=$phone").build())
        val form = FormBody.Builder().add("phone_number", phone).add("password", backend.smsCode(phone)).build()
        Prefs.putString(ACCESS_TOKEN_KEY, call(Request.Builder().url(backend.url() + "api/authenticateClients").post(form).build()).getString("token"))
        return phone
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

    inline fun <reified T : Fragment> MainActivity.screen(): T {
        until("screen ${T::class.java.simpleName}") { getActiveFragment() is T }
        return getActiveFragment() as T
    }
}
