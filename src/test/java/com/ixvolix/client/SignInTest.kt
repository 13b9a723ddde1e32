/*
 * Drives phone sign-in under Robolectric. The helpers run in order: phoneEntry skips onboarding to
 * phone entry, enterPhoneAndConfirm types the ten digits after +7 and accepts the confirmation
 * dialog to reach code entry, and enterCode submits a code without waiting for the outcome. The
 * right code is read from the backend's record for the number with its leading 7, so no test has
 * to guess it.
 */
package com.ixvolix.client

import android.app.AlertDialog
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.ixvolix.client.AppRun.screen
import com.ixvolix.client.activities.MainActivity
import com.ixvolix.client.fragments.FragmentEnterCode
import com.ixvolix.client.fragments.FragmentEnterPhone
import com.ixvolix.client.fragments.MainFragmentTaxi
import com.ixvolix.client.fragments.education.FragmentEducationContainer
import com.ixvolix.client.repo.ProfileRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SignInTest {

    /**
     * Skipping onboarding with b_cancel gives the phone entry screen that both tests start from.
     */
    private fun phoneEntry(): MainActivity = AppRun.start().also {
        it.screen<FragmentEducationContainer>()
        it.findViewById<TextView>(R.id.b_cancel).performClick()
        it.screen<FragmentEnterPhone>()
    }

    private fun MainActivity.enterPhoneAndConfirm(digits: String) {
        findViewById<EditText>(R.id.et_phone).setText(digits)
        findViewById<Button>(R.id.b_next).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        // The dialog must show the digits grouped: 9001234567 splits into 900, 123, 45 and 67,
        // giving +7 (900) 123-45-67.
        assertEquals("Подтвердите номер телефона\n+7 (${digits.take(3)}) ${digits.substring(3, 6)}-${digits.substring(6, 8)}-${digits.substring(8)}",
            dialog.findViewById<TextView>(R.id.tv_phone).text.toString())
        dialog.findViewById<TextView>(R.id.b_positive).performClick()
        screen<FragmentEnterCode>()
    }

    private fun MainActivity.enterCode(code: String) {
        findViewById<EditText>(R.id.et_code).setText(code)
        findViewById<Button>(R.id.b_next).performClick()
    }

    @Test
    fun newRiderSignsInWithTheSmsCodeAndReachesTheTaxiScreen() {
        val app = phoneEntry()
        app.enterPhoneAndConfirm("9001234567")
        app.enterCode(AppRun.backend.smsCode("79001234567"))
        app.screen<MainFragmentTaxi>()
        // The profile keeps the number in the same grouped form that the confirmation dialog
        // showed.
        assertEquals("+7 (900) 123-45-67", ProfileRepository.getInstance().getProfile()!!.phoneNumber)
    }

    @Test
    fun wrongCodeShowsTheErrorDialogAndShortNumberIsRefused() {
        val app = phoneEntry()
        // Six digits are too few for a number, so the app only shows a toast and stays on phone
        // entry, where the next step types a full number.
        app.findViewById<EditText>(R.id.et_phone).setText("900123")
        app.findViewById<Button>(R.id.b_next).performClick()
        assertEquals("Введите номер телефона", ShadowToast.getTextOfLatestToast())

        app.enterPhoneAndConfirm("9007654321")
        val code = AppRun.backend.smsCode("79007654321")
        // Any code other than the recorded one is wrong. The recorded code may itself be 0000, so
        // the other choice keeps the typed code different from it.
        app.enterCode(if (code == "0000") "1111" else "0000")
        // The confirmation dialog is still the latest one until the error arrives, so the wait
        // looks for tv_error rather than for any dialog.
        AppRun.until("error dialog") { (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog?)?.findViewById<TextView>(R.id.tv_error) != null }
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("Неверно указан код из СМС", dialog.findViewById<TextView>(R.id.tv_error).text.toString())
        dialog.findViewById<TextView>(R.id.b_positive).performClick()
        assertFalse(dialog.isShowing)
        assertEquals(true, app.getActiveFragment() is FragmentEnterCode)
    }
}
