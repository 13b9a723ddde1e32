/*
 * Handles the screen where the user types the SMS code sent to `phone`, then signs in and routes
 * onward. A tap on the button sends the 4-character code. On success it stores the token and
 * starts two requests side by side: user info chained into payment methods, which picks the next
 * screen, and the tariffs request, whose result goes to postActionGetTariffs. Meanwhile a
 * java.util.Timer rewrites the code label once a second with a five-minute countdown. The timer
 * task and the label's click listener share one seconds counter. onDestroy disposes both request
 * handles and cancels the timer.
 */
package com.ixvolix.client.fragments

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import com.ixvolix.ACCESS_TOKEN_KEY
import com.ixvolix.toast
import com.ixvolix.client.R
import com.ixvolix.client.model.TariffsResponse
import com.ixvolix.client.fragments.education.FragmentEducationContainer
import com.ixvolix.client.repo.CreateOrderRepository
import com.ixvolix.client.repo.PaymentRepository
import com.ixvolix.client.repo.ProfileRepository
import com.ixvolix.client.repo.TransportationTariffRepository
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.pixplicity.easyprefs.library.Prefs

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_enter_code.view.*

import java.util.Timer
import java.util.TimerTask

class FragmentEnterCode(val phone: String) : BaseFragment() {

    private lateinit var fusedLocationClient: FusedLocationProviderClient
    var imm: InputMethodManager? = null
    /**
     * Countdown length in seconds, 300, used both for the first run and for each restart from the
     * label.
     */
    private val timeSecondSendSMS: Int = 5 * 60
    var signInDisposable: Disposable? = null
    var infoDisposable: Disposable? = null
    /**
     * Replaced by showTimer, which cancels the old one first, and cancelled for good in onDestroy.
     */
    private var timer: Timer = Timer()

    override fun onStart() {
        super.onStart()
        // Set only here, so before the first onStart the field is null and the click listener's
        // safe call skips hiding the keyboard.
        imm = context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_enter_code, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(requireActivity())
        setListeners()
        fillInfo()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().et_code.isFocusableInTouchMode = true
        requireView().et_code.requestFocus()
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(requireView().et_code, InputMethodManager.SHOW_IMPLICIT)
    }

    private fun setListeners() {
        requireView().b_next.setOnClickListener {
            
            // Only exactly four characters pass. "12a4" is sent as is, while four spaces pass the
            // length test but fail the blank test and get the toast.
            if (requireView().et_code.text.length != 4 || requireView().et_code.text.isNullOrBlank()) {
                toast("Введите код подтверждения")
                return@setOnClickListener
            } else {
                imm?.hideSoftInputFromWindow(view?.windowToken, 0)
                // The network call runs on a new thread and the reply is handled on the main
                // thread. The handle is kept so onDestroy can dispose it.
                signInDisposable = taxiPulicService.value.signInObservable(phone, requireView().et_code.text.toString()).subscribeOn(Schedulers.newThread()).observeOn(
                    AndroidSchedulers.mainThread()
                ).subscribe({ response ->
                    if (response.status == "success") {
                        // A success reply without a token does nothing beyond hiding progress.
                        // getLocationsTariffs is handed postActionGetTariffs as the handler for
                        // its response.
                        if (response.token != null) {
                            Prefs.putString(ACCESS_TOKEN_KEY, response.token!!)
                            getUserInfo()
                            getLocationsTariffs(postActionGetTariffs)
                        }
                    }
                    if (response.status == "error") {
                        // Only "invalid_credentials" gets a dialog. Any other error code ends with
                        // just the progress being hidden below.
                        when (response.error) {
                            "invalid_credentials" -> {
                                showErrorDialog("Неверно указан код из СМС")
                            }
                        }
                    }
                    // Reached for every reply, whatever its status.
                    showProgress(false)
                }, { e ->
                    e.printStackTrace()
                    toast(e.localizedMessage)
                    showProgress(false)
                })
            }
        }
    }

    private fun fillInfo() {
        val ss = SpannableString(requireView().tv_agreement.text)
        val fcs = ForegroundColorSpan(Color.WHITE)
        // Colours from index 60 up to, but not including, the last character. An 80-character text
        // gets white on 60..78. setSpan rejects an end before the start, so the text must be
        // longer than 60 characters.
        ss.setSpan(fcs, 60, requireView().tv_agreement.text.length - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        requireView().tv_agreement.setText(ss, TextView.BufferType.SPANNABLE)
        showTimer()
    }

    // Counts down until the SMS code can be requested again; tapping the label restarts it once elapsed.
    private fun showTimer() {
        // Local to this call but captured by both the task and the click listener, so a restart of
        // showTimer begins a fresh counter.
        var sec = timeSecondSendSMS
        val task = object : TimerTask() {
            override fun run() {
                // run() executes on the Timer thread, so the text is set on the view's own thread.
                // getString throws once the fragment is detached, and any exception escaping run()
                // would end that thread, so the catch keeps the countdown alive.
                try {
                    val str = StringBuilder()
                    str.append(getString(R.string.s8))
                    str.append(" ")
                    str.append(phone)
                    str.append(".")
                    str.append("\n")
                    // Once zero is reached the task keeps firing every second, reposting the same
                    // prompt until a tap resets the counter.
                    if (sec == 0) {
                        str.append(getString(R.string.s9))
                        val ss = SpannableString(str)
                        ss.setSpan(
                            ForegroundColorSpan(Color.WHITE),
                            str.indexOf(getString(R.string.s9)),
                            str.length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        view?.post { view?.tv_code?.setText(ss, TextView.BufferType.SPANNABLE) }
                    } else {
                        // Decrementing before formatting makes the immediate first tick show 4:59.
                        // Zero is shown after 300 ticks.
                        sec -= 1
                        // Splits the remaining seconds into minutes and seconds. For example, sec
                        // = 299 gives minutes = 4 and shows "4:59", and 245 shows "4:05".
                        val minutes = sec / 60
                        val time = "%d:%02d".format(minutes, sec - minutes * 60)
                        str.append(time)
                        val ss = SpannableString(str)
                        ss.setSpan(
                            ForegroundColorSpan(Color.WHITE),
                            str.indexOf(time),
                            str.length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        view?.post { view?.tv_code?.setText(ss, TextView.BufferType.SPANNABLE) }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        requireView().tv_code.setOnClickListener {
            // A tap during the countdown is ignored. At zero it refills the counter and the
            // running task resumes counting down.
            if (sec == 0) {
                sec = timeSecondSendSMS
            }
        }
        // The timer made with the fragment, or by an earlier view, stops before its replacement.
        timer.cancel()
        timer = Timer()
        // First run with no delay, then every 1000 ms.
        timer.schedule(task, 0, 1000)
    }

    /**
     * Stops the countdown and the pending requests, so they no longer act after the fragment is
     * destroyed.
     */
    override fun onDestroy() {
        signInDisposable?.dispose()
        infoDisposable?.dispose()
        try {
            timer.cancel()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }

    fun getUserInfo() {
        // The user request comes first. The payment-methods request starts only from its success
        // handler, so the next screen is chosen only after both have arrived.
        infoDisposable = taxiService.value.getUserInfo(loginService.value.accessToken).subscribeOn(Schedulers.newThread()).observeOn(
            AndroidSchedulers.mainThread()
        ).subscribe(
            { user ->
                ProfileRepository.getInstance()?.setProfile(user)
                // Reassigning the field lets onDestroy dispose this inner request. The outer one
                // has already delivered its result.
                infoDisposable = taxiService.value.getPaymentMethods(loginService.value.accessToken).subscribeOn(Schedulers.newThread()).observeOn(
                    AndroidSchedulers.mainThread()
                ).subscribe({ paymentResponse->
                    if (paymentResponse.status == "success"){
                        // A null balance or methods list throws here, and so does error() on a
                        // non-success status. RxJava routes exceptions from the success lambda to
                        // the error lambda below, which shows the try-later dialog.
                        PaymentRepository.getInstance()?.setBalance(paymentResponse.clientCurrentBalance!!)
                        PaymentRepository.getInstance()?.setPaymentCards (paymentResponse.clientPaymentMethods!!)
                        // needRegistration false or null goes to MainFragmentTaxi.
                        if (user.needRegistration == true){
                            loadFragment(FragmentEducationContainer())
                        } else {
                            loadFragment(MainFragmentTaxi(),false)
                        }
                    } else error("payment methods: ${paymentResponse.status}")
                },{t: Throwable ->
                    t.printStackTrace()
                    showErrorDialog(getString(R.string.try_later_error))
                })
            },{ t: Throwable ->
                    t.printStackTrace()
                    showErrorDialog(getString(R.string.try_later_error))
            }
        )
    }
}

/**
 * Ignores non-success replies. On success it stores the tariff list, clears the order repository's
 * tariff ids, then adds each id in list order. Three tariffs leave exactly their three ids, and a
 * null id throws partway.
 */
internal val postActionGetTariffs:(TariffsResponse) -> Unit = {response ->
    if (response.status == "success") {
        TransportationTariffRepository.getInstance()?.setTransportationTariffs(response.tariffs!!)
        CreateOrderRepository.getInstance()?.clearTransportationTariffs()
        response.tariffs!!.forEach { tariff ->
            CreateOrderRepository.getInstance()?.addTransportationTariffId(tariff.id!!)
        }
    }
}
