/*
 * Loads one trip by id from the taxi service on a new thread, converts the response to a Trip and
 * fills the labels on the main thread. The request starts in onViewCreated and is disposed in
 * onPause. onResume starts it again only if no trip has been loaded and the previous subscription
 * is disposed. A progress indicator shows while the request runs and is hidden on success, on
 * error and on pause.
 */
package com.ixvolix.client.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.ixvolix.client.R
import com.ixvolix.client.model.Trip

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_trip_info.*

import unnamed.toTrip

class FragmentTripInfo(private val tripID: Int) : BaseFragment() {

    private var orderInfoDisposable: Disposable? = null

    private var rate: Int = 0

    private var trip: Trip? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_trip_info, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setListeners()
        setTitle(R.string.s46)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getOrderInfo()
    }

    private fun getOrderInfo() {
        showProgress(true)
        // The access token is read from the login service at the moment of each call.
        orderInfoDisposable = taxiService.value.getOrderInfoById(loginService.value.accessToken,
                tripID)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The trip is stored before fillInfo because fillInfo reads the field, not the
                    // response.
                    trip = it.orderInfo.toTrip()
                    fillInfo()
                    showProgress(false)
                }, {
                    // On error only the progress is hidden. The trip stays null, so a later resume
                    // can request it again.
                    showProgress(false)
                })
    }

    private fun fillInfo() {
        try {
            // The context is null when the fragment is detached before the response arrives. In
            // that case no view is touched.
            if (context == null || trip == null) {
                return
            }
            tv_car_model.text = trip!!.model
            tv_class.text = trip!!.tripClass
            tv_start.text = trip!!.start
            tv_end.text = trip!!.end
            tv_time_start.text = trip!!.tripTime
            tv_payment_way.text = trip!!.paymentWay
            tv_time_end.text = trip!!.finishedAt
            tv_sum.text = "${trip!!.sum} ${getString(R.string.rub)}"
            // The same trip time fills both this label and the start-time label.
            tv_date_time_start.text = trip!!.tripTime
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setListeners() {
    }

    override fun onPause() {
        super.onPause()
        // The pending request is dropped on pause and restarted on resume.
        orderInfoDisposable?.dispose()
        // The dropped request will send no callback, so the progress is hidden here.
        showProgress(false)
    }

    override fun onResume() {
        super.onResume()
        // On the first resume the disposable was just created in onViewCreated and is still
        // active, so no second request starts. After a pause it is disposed, which allows the
        // retry.
        if (trip == null && orderInfoDisposable?.isDisposed == true) getOrderInfo()
    }
}
