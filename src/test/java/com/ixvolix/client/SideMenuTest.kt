/*
 * Opens each side menu screen and checks what it shows and sends. The screens covered are trips
 * behind a PIN, PIN creation, promo codes, the referral share, bank cards, settings with sign out,
 * tariffs, and contacts with back navigation and exit. A last test reaches screens that no menu
 * item opens. The menu helper taps whichever menu button the current screen has, open follows it
 * with a tap on an item and waits for the expected fragment, and rows reads one text column from
 * bound rows. When backend data is seeded first, the rider is signed in by hand and the screen
 * starts with signIn = false.
 */
package com.ixvolix.client

import android.content.Intent
import androidx.lifecycle.Lifecycle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.ixvolix.MY_PIN_CODE_KEY
import com.ixvolix.client.AppRun.screen
import com.ixvolix.client.activities.MainActivity
import com.ixvolix.client.activities.SplashActivity
import com.ixvolix.client.fragments.FragmentContact
import com.ixvolix.client.fragments.FragmentCreatePinCode
import com.ixvolix.client.fragments.FragmentEmpty
import com.ixvolix.client.fragments.FragmentEnterPinCode
import com.ixvolix.client.fragments.FragmentInviteFriend
import com.ixvolix.client.fragments.FragmentListBankCard
import com.ixvolix.client.fragments.FragmentListFriend
import com.ixvolix.client.fragments.FragmentListTrip
import com.ixvolix.client.fragments.FragmentMenu
import com.ixvolix.client.fragments.FragmentPromoCode
import com.ixvolix.client.fragments.FragmentSelectingLocation
import com.ixvolix.client.fragments.FragmentSetting
import com.ixvolix.client.fragments.FragmentTariffs
import com.ixvolix.client.fragments.FragmentTripInfo
import com.ixvolix.client.fragments.FragmentWebView
import com.ixvolix.client.fragments.MainFragmentTaxi
import com.pixplicity.easyprefs.library.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SideMenuTest {

    private fun text(app: MainActivity, id: Int) = app.findViewById<TextView>(id).text.toString()

    private fun menu(app: MainActivity): FragmentMenu {
        (app.findViewById<View?>(R.id.toolbar_menu) ?: app.findViewById(R.id.menu)).performClick()
        return app.screen()
    }

    /**
     * The reified type lets screen() wait for exactly the fragment that the item is expected to
     * open.
     */
    private inline fun <reified T : Fragment> MainActivity.open(item: Int): T {
        menu(this)
        findViewById<View>(item).performClick()
        return screen()
    }

    private fun RecyclerView.rows(id: Int): List<String> {
        // Waits for at least one row. Only the children that are currently bound are read, not
        // every adapter item.
        AppRun.until("rows") { childCount > 0 }
        return (0 until childCount).map { getChildAt(it).findViewById<TextView>(id).text.toString() }
    }

    @Test
    fun theMenuShowsTheBonusesAndOpensEachScreenAndHelpIsInDevelopment() {
        val app = AppRun.taxiScreen()
        menu(app)
        assertEquals("У вас 0 бонусов", text(app, R.id.tv_bonus))
        app.findViewById<View>(R.id.b_taxi).performClick()
        app.screen<MainFragmentTaxi>()
        app.open<FragmentListTrip>(R.id.b_trip)
        app.open<FragmentPromoCode>(R.id.b_promo_code)
        app.open<FragmentInviteFriend>(R.id.b_invite)
        app.open<FragmentListBankCard>(R.id.b_bank_cards)
        app.open<FragmentTariffs>(R.id.b_tariff)
        app.open<FragmentSetting>(R.id.b_setting)
        app.open<FragmentContact>(R.id.b_contacts)
        menu(app)
        app.findViewById<View>(R.id.b_help).performClick()
        // Help opens a dialog titled as in development instead of a screen.
        assertEquals("Находится в разработке", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title.toString())
    }

    @Test
    fun tripsOfTheWeekNewestFirstOpenTheirDetailsBehindThePin() {
        AppRun.signedIn()
        // Three orders with tariffs 1, 2 and 3, each completed right away.
        repeat(3) {
            AppRun.api("api/client/createOrder?token=${AppRun.token}", json = """{"geo_points":["55.757, 37.613","55.7515, 37.596"],
                "addresses":["Тверская улица, 1","улица Арбат, 10"],"transportation_tariffs_id":[${it + 1}],"order_estimation_id":-1,"payment_type":0,"service_ids":"","deadline":"2026-12-01 10:00:00"}""")
            AppRun.backend.completeOrder(AppRun.backend.lastOrderId())
        }
        // The last order is moved 8 back so it falls outside the week, leaving two trips in the
        // list.
        AppRun.backend.backdate(AppRun.backend.lastOrderId(), 8)
        // A saved PIN makes the trips item open the PIN entry screen first.
        Prefs.putString(MY_PIN_CODE_KEY, "1234")
        val app = AppRun.taxiScreen(signIn = false)
        app.open<FragmentEnterPinCode>(R.id.b_trip)
        // A wrong fourth digit gives the refusal toast. The next four digits then succeed, so the
        // entry starts afresh.
        for (digit in listOf(R.id.b_1, R.id.b_2, R.id.b_3, R.id.b_5)) app.findViewById<View>(digit).performClick()
        assertEquals("Пароль не верный", ShadowToast.getTextOfLatestToast())
        for (digit in listOf(R.id.b_1, R.id.b_2, R.id.b_3, R.id.b_4)) app.findViewById<View>(digit).performClick()
        app.screen<FragmentListTrip>()
        val trips = app.findViewById<RecyclerView>(R.id.rv)
        AppRun.until("both trips") { trips.childCount == 2 }
        // The list is newest first: the tariff 2 trip comes before the tariff 1 trip.
        assertEquals(listOf("Комфорт", "Эконом"), trips.rows(R.id.tv_class))
        // The second row is the older trip, the Эконом one.
        trips.getChildAt(1).performClick()
        // The rider leaves the app while the trip loads and comes back.
        app.supportFragmentManager.executePendingTransactions()
        val info = app.screen<FragmentTripInfo>()
        // Capping the fragment at STARTED and then at RESUMED takes it through a pause and a
        // resume while the trip is loading.
        app.supportFragmentManager.beginTransaction().setMaxLifecycle(info, Lifecycle.State.STARTED).commitNow()
        app.supportFragmentManager.beginTransaction().setMaxLifecycle(info, Lifecycle.State.RESUMED).commitNow()
        AppRun.until("trip details") { text(app, R.id.tv_class) == "Эконом" }
        assertEquals("улица Арбат, 10", text(app, R.id.tv_end))
        assertEquals("Наличные", text(app, R.id.tv_payment_way))
    }

    @Test
    fun aFourDigitPinIsCreatedInTheSettings() {
        val app = AppRun.taxiScreen()
        app.open<FragmentSetting>(R.id.b_setting)
        app.findViewById<View>(R.id.b_add_pin_code).performClick()
        app.screen<FragmentCreatePinCode>()
        // The PIN is saved as soon as the fourth digit is tapped.
        for (digit in listOf(R.id.b_4, R.id.b_0, R.id.b_9, R.id.b_1)) app.findViewById<View>(digit).performClick()
        assertEquals("4091", Prefs.getString(MY_PIN_CODE_KEY, ""))
        assertEquals("Ваш пароль был сохранён", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aPromoCodeIsConfirmedWithDone() {
        val app = AppRun.taxiScreen()
        app.open<FragmentPromoCode>(R.id.b_promo_code)
        val code = app.findViewById<EditText>(R.id.et_code)
        code.onEditorAction(EditorInfo.IME_ACTION_DONE)
        // An empty code is refused locally with a prompt toast.
        assertEquals("Введите промокод", ShadowToast.getTextOfLatestToast())
        code.setText("NOSUCH")
        code.onEditorAction(EditorInfo.IME_ACTION_DONE)
        AppRun.until("refusal") { ShadowToast.getTextOfLatestToast() == "Промокод не найден" }
        code.setText("START100")
        code.onEditorAction(EditorInfo.IME_ACTION_DONE)
        AppRun.until("activation") { ShadowToast.getTextOfLatestToast() == "Промокод активирован" }
        // A valid code clears the field and credits 100 to the balance.
        assertEquals("", code.text.toString())
        assertEquals(100, AppRun.api("api/client/getPaymentsMethod?token=${AppRun.token}").getInt("client_current_balance"))
    }

    @Test
    fun theReferralCodeIsShownAndShared() {
        val app = AppRun.taxiScreen()
        app.open<FragmentInviteFriend>(R.id.b_invite)
        val code = AppRun.api("api/client/getMyReferrerCode", "token" to AppRun.token).getString("code")
        AppRun.until("code") { text(app, R.id.tv_agreement) == code }
        // With checks on, startActivity fails when no activity resolves the intent, so the share
        // shows the no-app toast. With checks off, the intent is recorded and can be read back.
        shadowOf(app.application).checkActivities(true)
        app.findViewById<View>(R.id.b_invite).performClick()
        assertEquals("Не найдена соответствующая программа", ShadowToast.getTextOfLatestToast())
        shadowOf(app.application).checkActivities(false)
        app.findViewById<View>(R.id.b_invite).performClick()
        val shared = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, shared.action)
        assertEquals(code, shared.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun bankCardsAreListedDeletedAndAddedThroughThePaymentPage() {
        val phone = AppRun.signedIn()
        AppRun.backend.seedCard(phone, "card-7", "427600******7777", "01/30")
        val app = AppRun.taxiScreen(signIn = false)
        app.open<FragmentListBankCard>(R.id.b_bank_cards)
        val cards = app.findViewById<RecyclerView>(R.id.rv)
        assertEquals(listOf("427600******7777"), cards.rows(R.id.tv_card_number))
        cards.getChildAt(0).findViewById<View>(R.id.b_delete).performClick()
        AppRun.until("empty list") { cards.adapter?.itemCount == 0 }

        app.findViewById<View>(R.id.b_add_card).performClick()
        val page = app.screen<FragmentWebView>()
        val web = page.requireView().findViewById<WebView>(R.id.webview)
        // The add-card page loads a payment URL under the backend's base address.
        assertTrue(shadowOf(web).lastLoadedUrl.startsWith(AppRun.backend.url() + "payment/"))
        // Reporting a finished page returns the app to the card list.
        shadowOf(web).webViewClient.onPageFinished(web, "https://payment-return.example/done")
        app.screen<FragmentListBankCard>()
    }

    @Test
    fun settingsArePrefilledEditsAreSentAndSignOutRestarts() {
        AppRun.signedIn("79001112233")
        AppRun.api("api/client/editInfo?token=${AppRun.token}", "full_name" to "Анна", "birth_day" to "01.02.1990", "phone_number" to "+7 (900) 111-22-33")
        val app = AppRun.taxiScreen(signIn = false)
        app.open<FragmentSetting>(R.id.b_setting)
        assertEquals("Анна", text(app, R.id.etName))
        assertEquals("+7 (900) 111-22-33", text(app, R.id.et_phone))
        assertEquals("01.02.1990", text(app, R.id.masketTextBirthday))

        app.findViewById<EditText>(R.id.et_phone).setText("+7 (900) 44")
        // A partial number keeps its mask placeholders, and the server keeps the old number.
        assertTrue(text(app, R.id.et_phone).contains("*"))
        app.findViewById<EditText>(R.id.etName).setText("Анна Петрова")
        // The name is sent without a save button, so the test polls getInfo until the new value
        // appears.
        AppRun.until("name sent") { AppRun.api("api/client/getInfo?token=${AppRun.token}").optString("full_name") == "Анна Петрова" }
        assertEquals("an incomplete number is not sent", "+7 (900) 111-22-33", AppRun.api("api/client/getInfo?token=${AppRun.token}").getString("phone_number"))

        app.findViewById<View>(R.id.tv_sign_out).performClick()
        // Sign out clears the saved token and starts the splash activity.
        assertEquals(SplashActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertEquals("", Prefs.getString(com.ixvolix.ACCESS_TOKEN_KEY, ""))
    }

    @Test
    fun tariffsOfThePositionOpenTheirDialog() {
        val app = AppRun.taxiScreen()
        app.open<FragmentTariffs>(R.id.b_tariff)
        val tariffs = app.findViewById<RecyclerView>(R.id.rvTariffs)
        // The three tariffs of the position appear in this order.
        assertEquals(listOf("Эконом", "Комфорт", "Бизнес"), tariffs.rows(R.id.tvTariffName))
        tariffs.getChildAt(0).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Эконом", dialog.findViewById<TextView>(R.id.tvTariffName).text.toString())
        assertEquals("Недорогие машины для повседневных поездок", dialog.findViewById<TextView>(R.id.tvTariffDetail).text.toString())
        assertEquals("150 ₽", dialog.findViewById<TextView>(R.id.tvTariffCost).text.toString())
    }

    @Test
    fun contactsAndBackPopsScreensThenAsksBeforeLeaving() {
        val app = AppRun.taxiScreen()
        app.open<FragmentContact>(R.id.b_contacts)
        assertEquals("Контакты", text(app, R.id.toolbar_title))
        app.findViewById<View>(R.id.menu).performClick()
        app.screen<FragmentMenu>()
        app.findViewById<View>(R.id.b_taxi).performClick()
        app.screen<MainFragmentTaxi>()
        app.findViewById<View>(R.id.container_address_pin).performClick()
        app.screen<FragmentSelectingLocation>()
        app.onBackPressed()
        app.screen<MainFragmentTaxi>()
        // Pops the back stack one entry at a time, idling so each pop completes; back on the root
        // then asks before leaving.
        while (app.supportFragmentManager.backStackEntryCount > 0) {
            app.onBackPressed()
            AppRun.idle()
        }
        app.onBackPressed()
        val question = ShadowAlertDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertEquals("Выйти", question.getButton(android.content.DialogInterface.BUTTON_POSITIVE).text.toString())
        // Confirming the question finishes the activity.
        question.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        AppRun.idle()
        assertTrue(app.isFinishing)
    }

    @Test
    fun screensNothingOpensYetShowTheirContent() {
        val app = AppRun.taxiScreen()
        // These screens are loaded directly because no menu item opens them.
        app.loadFragment(FragmentListFriend())
        app.screen<FragmentListFriend>()
        val friends = app.findViewById<RecyclerView>(R.id.rv)
        // The friend list binds ten items, and the first name is checked.
        AppRun.until("friends") { friends.adapter?.itemCount == 10 }
        assertEquals("Гоша", friends.rows(R.id.tv_name).first())
        app.findViewById<View>(R.id.b_close).performClick()
        app.screen<MainFragmentTaxi>()
        app.loadFragment(FragmentEmpty())
        app.screen<FragmentEmpty>()
        app.addFragment(FragmentContact())
        app.screen<FragmentContact>()

        TestViewLoader.showDialogRateTrip(app)
        val stars = ShadowAlertDialog.getLatestAlertDialog().findViewById<LinearLayout>(R.id.container_star)
        // Tapping the third star fills it and the two before it, leaving two empty stars.
        stars.getChildAt(2).performClick()
        val filled = (0 until 5).map { shadowOf(stars.getChildAt(it).background).createdFromResId }
        assertEquals(List(3) { R.drawable.ic_star } + List(2) { R.drawable.ic_star_empty }, filled)
        // Nothing in these steps closes the activity.
        assertFalse(app.isFinishing)
    }
}
