package com.ixvolix.client

import android.os.Looper
import androidx.fragment.app.Fragment
import com.ixvolix.client.activities.MainActivity
import com.ixvolix.client.activities.SplashActivity
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Runs the app as the launcher does: SplashActivity, then the MainActivity it starts. */
object AppRun {

    fun start(): MainActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)
        return Robolectric.buildActivity(MainActivity::class.java, next).setup().get().also { idle() }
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
