/*
 * Decides the start screen. Signed-in users get their session restored; everyone else goes to
 * onboarding or phone entry. For a signed-in user, it loads the profile, then sends the push token
 * and loads payment methods, storing results in shared singleton repositories before showing the
 * taxi fragment. Separately, once location permission is granted, it loads tariffs for the current
 * position and rebuilds the order's tariff id list. Network calls run on new threads and deliver
 * on the main thread, and their disposables are kept in fields so onDestroy can dispose them.
 */
package com.ixvolix.client.activities

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.github.salomonbrys.kodein.LazyKodein
import com.github.salomonbrys.kodein.android.appKodein
import com.github.salomonbrys.kodein.instance
import com.ixvolix.setVisible
import com.ixvolix.toast
import com.ixvolix.client.R
import com.ixvolix.client.fragments.FragmentEnterPhone
import com.ixvolix.client.fragments.MainFragmentTaxi
import com.ixvolix.client.fragments.education.FragmentEducationContainer
import com.ixvolix.client.model.CreateOrderRequest
import com.ixvolix.client.model.UserModel
import com.ixvolix.client.network.LoginService
import com.ixvolix.client.network.TaxiService
import com.ixvolix.client.providers.LocationProvider
import com.ixvolix.client.repo.CreateOrderRepository
import com.ixvolix.client.repo.PaymentRepository
import com.ixvolix.client.repo.ProfileRepository
import com.ixvolix.client.repo.TransportationTariffRepository
import com.ixvolix.client.util.log
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.firebase.iid.FirebaseInstanceId
import com.pixplicity.easyprefs.library.Prefs
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlin.Lazy

class MainActivity : BaseActivity() {
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    /**
     * Dependencies come lazily from the application Kodein container; each Lazy below is resolved
     * on its first .value access.
     */
    protected val kodein = LazyKodein(appKodein)
    protected val loginService: Lazy<LoginService> = kodein.instance()
    protected val taxiService: Lazy<TaxiService> = kodein.instance()
    protected val locationProvider: Lazy<LocationProvider> = kodein.instance()
    /**
     * Set from the profile response together with ProfileRepository, so both hold the same object
     * after the profile loads.
     */
    var profile: UserModel? = null

    var progressView: FrameLayout? = null
    /**
     * Holds the profile request first and is then reassigned to the payment-methods request, so
     * onDestroy disposes whichever one is current.
     */
    internal var infoDisposable: Disposable? = null
    private var firebaseDisposable: Disposable? = null
    private var tariffsDisposable: Disposable? = null
    var fragment: Fragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Passes null instead of savedInstanceState, so the base class gets no saved state to
        // restore and the screen is chosen again below.
        super.onCreate(null)
        setContentView(R.layout.activity_main)
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        // Copies the configuration with fontScale pinned, so layouts keep their designed text size
        // whatever the system font setting.
        resources.apply {
            val newConfiguration = Configuration(configuration)
            newConfiguration.fontScale = 1.0F  //0.85 small size, 1 normal size, 1,15 big etc
            updateConfiguration(newConfiguration, displayMetrics)
        }
        progressView = findViewById(R.id.progressMain)

        // Keeps an order request already in progress; a new empty one is made only when none
        // exists, and nothing happens if the repository instance is null.
        if (CreateOrderRepository.instance?.request == null) {
            CreateOrderRepository.instance?.request = CreateOrderRequest()
        }

        // Reset on every creation, unlike the request above, which survives.
        CreateOrderRepository.instance?.deadlineType = 0

        if (loginService.value.isLoggedIn) {
            // Shown here and hidden again by the error paths in getUserInfo.
            progressView?.visibility = View.VISIBLE
            getUserInfo()
            // Tariffs are requested only from the permission callback, so they load independently
            // of the profile chain.
            locationProvider.value.getLocationPermission(this, {
                getTransportationTariffs()
            })
        } else {
            // The flag defaults to true, so the first signed-out launch shows the education
            // screens and clears the flag; later launches go straight to phone entry.
            if (Prefs.getBoolean("first_start", true)) {
                loadFragment(FragmentEducationContainer(), false)
                Prefs.putBoolean("first_start", false)
            } else {
                loadFragment(FragmentEnterPhone(), false)
            }
        }
    }

    private fun getUserInfo() {
        // Profile first, then the FCM token and payment methods. MainFragmentTaxi loads only when
        // the payment response status is "success"; anything else shows the error dialog.
        infoDisposable = taxiService.value.getUserInfo(loginService.value.accessToken)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnError {
                // Runs before the subscriber's error handler below, which only prints the trace,
                // so this is where a profile failure reaches the user.
                showErrorDialog(resources.getString(R.string.try_later_error))
                progressView?.setVisible(false)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                ProfileRepository.instance?.profile = it
                profile = it
                // The token upload is not awaited; the payment request below starts right away.
                sendFirebaseToken()
                infoDisposable = taxiService.value.getPaymentMethods(loginService.value.accessToken)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        if (it.status == "success") {
                            // Both fields are asserted non-null; a missing one throws inside
                            // onNext and ends in the error handler below.
                            PaymentRepository.instance?.balance = it.clientCurrentBalance!!
                            PaymentRepository.instance?.paymentCards = it.clientPaymentMethods!!

                            loadFragment(MainFragmentTaxi(), false)
                        } else error("payment methods: ${it.status}")
                    }, {
                        it.printStackTrace()
                        showErrorDialog(resources.getString(R.string.try_later_error))
                        progressView?.setVisible(false)
                    })
            }, {
                it.printStackTrace()
            })
    }


    private fun getTransportationTariffs() {
        // Without permission it asks again and retries itself from the callback, returning so that
        // no location lookup runs yet.
        if (!locationProvider.value.checkLocationPermission(this)) {
            locationProvider.value.getLocationPermission(this, {
                getTransportationTariffs()
            })
            return
        }
        locationProvider.value.initFusedLoactionClient(this)
        locationProvider.value.getUserLocation { location, error ->
            when (location) {
                // With no location, no tariff request is made and the failure is only logged.
                null -> {
                    val msg = error?.localizedMessage ?: error?.message
                    log(msg ?: "error")
                }
                else -> {
                    tariffsDisposable =
                        taxiService.value.getTransportationTariffs(loginService.value.accessToken, location.latitude.toString(), location.longitude.toString())
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                // Any status other than success is ignored, leaving earlier
                                // tariffs in both repositories untouched.
                                when (it.status) {
                                    "success" -> {
                                        // Replaces the stored tariffs, then clears and refills the
                                        // order's tariff ids so that ids from an earlier response
                                        // do not remain.
                                        TransportationTariffRepository.instance?.transportationTariffs =
                                            it.tariffs!!
                                        CreateOrderRepository.instance?.clearTransportationTariffs()
                                        it.tariffs!!.forEach {
                                            CreateOrderRepository.instance?.addTransportationTariffId(it.id!!)
                                        }
                                    }
                                    else -> {
                                    }
                                }
                            }, {
                                // Network failures are logged and shown as a toast, with a plain
                                // "error" text when there is no message.
                                val msg = it?.localizedMessage ?: it?.message
                                log(msg ?: "error")
                                toast(msg ?: "error")
                            })
                }
            }
        }
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        // Disposing all three keeps late responses from touching views or showing dialogs on a
        // destroyed activity.
        infoDisposable?.dispose()
        tariffsDisposable?.dispose()
        firebaseDisposable?.dispose()
        super.onDestroy()
    }


    /**
     * Internal so other code in the module can resend the token; it reads the current access token
     * each time it is called.
     */
    internal fun sendFirebaseToken() {
        val token = loginService.value.accessToken
        // The push token may not have been issued yet; then there is nothing to send.
        val fcmToken = FirebaseInstanceId.getInstance().token ?: return

        // Cancels any upload still pending, so at most one token request from this activity is in
        // flight.
        firebaseDisposable?.dispose()
        firebaseDisposable =
            taxiService.value.sendFirebaseToken(token, fcmToken).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe({
                }, {
                    // Failures are only logged; the user is not told and nothing retries.
                    val msg = it.localizedMessage ?: it.message
                    log(msg ?: "error")
                })
    }
}
