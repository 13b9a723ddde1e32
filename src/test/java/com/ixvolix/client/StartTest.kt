/*
 * Checks what each kind of start shows. A signed-out first start runs the four-page onboarding,
 * and a second start goes straight to phone entry. A signed-in start reaches the taxi screen with
 * tariffs, balance and the Firebase token in place. A stored token that the backend refuses ends
 * in its error dialog.
 */
package com.ixvolix.client

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.ixvolix.client.AppRun.screen
import com.ixvolix.client.fragments.FragmentEnterPhone
import com.ixvolix.client.fragments.education.FragmentEducationContainer
import com.ixvolix.ACCESS_TOKEN_KEY
import com.ixvolix.client.fragments.MainFragmentTaxi
import com.ixvolix.client.repo.CreateOrderRepository
import com.ixvolix.client.repo.PaymentRepository
import com.ixvolix.client.repo.TransportationTariffRepository
import com.pixplicity.easyprefs.library.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowAlertDialog
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun signedOutFirstStartShowsOnboardingAndLaterStartsShowPhoneEntry() {
        val first = AppRun.start()
        val onboarding = first.screen<FragmentEducationContainer>()
        val pager = onboarding.requireView().findViewById<ViewPager2>(R.id.view_pager)
        assertEquals(4, pager.adapter!!.itemCount)
        // Index 3 is the last of the four pages, where b_cancel is hidden; idle lets the page
        // change settle before the check.
        pager.currentItem = 3
        AppRun.idle()
        assertEquals(View.GONE, onboarding.requireView().findViewById<View>(R.id.b_cancel).visibility)
        first.findViewById<View>(R.id.b_finish).performClick()
        first.screen<FragmentEnterPhone>()

        // The second start in the same test skips onboarding, so finishing it must have been
        // remembered.
        AppRun.start().screen<FragmentEnterPhone>()
    }

    @Test
    fun signedInStartLoadsProfileTokenAndPaymentsThenTheTaxiScreenAndTariffs() {
        val app = AppRun.taxiScreen()
        AppRun.until("tariffs") { CreateOrderRepository.getInstance().getRequest()?.transportationTariffsId == arrayListOf(1, 2, 3) }
        assertEquals(listOf("Эконом", "Комфорт", "Бизнес"), TransportationTariffRepository.getInstance().getTransportationTariffs()!!.map { it.name })
        // The backend gives a new user a balance of 0 that only a promo code raises.
        assertEquals(0, PaymentRepository.getInstance().getBalance())
        // The backend logs each request as its method and path, so this entry shows that the token
        // was sent.
        assertTrue(AppRun.backend.log.contains("GET /api/client/setFirebaseToken"))
        assertTrue(app.getActiveFragment() is MainFragmentTaxi)
    }

    @Test
    fun aRefusedProfileShowsTheErrorDialogThatItsButtonCloses() {
        // The backend knows only tokens it issued at sign-in, so it answers 401 to calls carrying
        // this one.
        Prefs.putString(ACCESS_TOKEN_KEY, "expired")
        AppRun.start()
        assertEquals("Что-то пошло не так. Попробуйте позже.", AppRun.dialogText(R.id.tv_error))
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        dialog.findViewById<View>(R.id.b_positive).performClick()
        assertFalse(dialog.isShowing)
    }
}
