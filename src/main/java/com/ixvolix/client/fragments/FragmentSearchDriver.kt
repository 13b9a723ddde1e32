/*
 * Shows the waiting-for-driver screen and lets the user cancel the current order with a reason.
 * The order comes from ProfileRepository's profile LiveData, which is observed from
 * onActivityCreated. The cancel button opens a dialog whose checkboxes set cancelReason, and
 * confirming sends cancelOrder with the access token, the order id and that reason. On success it
 * resets the shared repositories (active order, order request, estimations, tariff ids), then
 * calls the onCancel callback supplied by the creator and undoFragment.
 */
package com.ixvolix.client.fragments

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import androidx.lifecycle.Observer
import com.ixvolix.client.R
import com.ixvolix.client.model.OrderModel
import com.ixvolix.client.repo.CreateOrderRepository
import com.ixvolix.client.repo.OrderEstimationRepository
import com.ixvolix.client.repo.ProfileRepository
import com.ixvolix.client.repo.TransportationTariffRepository
import com.ixvolix.toast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * onCancel is invoked only after a successful cancellation, just before undoFragment.
 */
class FragmentSearchDriver(var onCancel: () -> Unit) : BaseFragment() {
    /**
     * Replaced on every profile emission; the confirm handler requires this and its id to be
     * non-null when it runs.
     */
    private var order: OrderModel? = null
    private var infoDisposable: Disposable? = null

    /**
     * Starts at 1, so confirming without touching any box sends reason 1; -1 blocks confirmation.
     */
    var cancelReason = 1

    private fun subscribeToProfile() {
        val profileRepository = ProfileRepository.instance!!
        // Observing with the fragment as owner ties delivery to its lifecycle, and LiveData hands
        // over the latest profile when observation becomes active.
        profileRepository.profileLiveData.observe(this, Observer{
            order = it.order
        })
    }

    private fun setListeners() { view!!.findViewById<TextView>(R.id.b_cancel).setOnClickListener { showDialog(it.context) } }

    @SuppressLint("InflateParams")
    fun showDialog(context: Context) {

        val li = LayoutInflater.from(context)
        val view = li.inflate(R.layout.dialog_cancel_order, null)
        val dialog = AlertDialog.Builder(context).setView(view).create()

        // Screen size in pixels, used below to size the dialog window.
        val displayMetrics = DisplayMetrics()
        activity!!.windowManager.defaultDisplay.getMetrics(displayMetrics)
        val h = displayMetrics.heightPixels
        val w = displayMetrics.widthPixels

        view.findViewById<TextView>(R.id.b_positive).setOnClickListener {
            // -1 means no cancel reason is selected
            if(cancelReason == -1) return@setOnClickListener
            dialog.dismiss()
            // Progress is shown before the request and hidden in both the success and the error
            // callbacks.
            showProgress(true)
            infoDisposable = taxiService.value.cancelOrder(
                    loginService.value.accessToken,
                    order?.id!!,
                    cancelReason)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        if (it.status == "success"){
                            ProfileRepository.instance?.activeOrder = null
                            // The request is cleared, then the id of every known tariff is added
                            // back, so the next request again lists all tariffs.
                            CreateOrderRepository.instance?.clearRequest()
                            OrderEstimationRepository.instance?.orderEstimations = listOf()
                            TransportationTariffRepository.instance?.transportationTariffs?.forEach { transportationTariffModel ->
                                CreateOrderRepository.instance?.addTransportationTariffId(transportationTariffModel.id!!)
                            }
                            onCancel()
                            undoFragment()
                        }
                        // On success this runs after undoFragment has been called.
                        showProgress(false)
                    }, {
                        it.printStackTrace()
                        toast(it.localizedMessage)
                        showProgress(false)
                    })

        }

        view.findViewById<TextView>(R.id.b_close).setOnClickListener { dialog.dismiss() }

        // The seventh lookup needs no type argument because it is inferred from the list's element
        // type.
        val checks = arrayListOf(view.findViewById<CheckBox>(R.id.et_1),
                view.findViewById<CheckBox>(R.id.et_2),
                view.findViewById<CheckBox>(R.id.et_3),
                view.findViewById<CheckBox>(R.id.et_4),
                view.findViewById<CheckBox>(R.id.et_5),
                view.findViewById<CheckBox>(R.id.et_6),
                view.findViewById(R.id.et_7))

        // Checking a box takes cancelReason from its tag, which must be a string holding an
        // integer, and unchecks the others. Unchecking the box of the chosen reason clears all
        // boxes and sets -1; the others being unchecked leaves the reason as it is.
        val listener = CompoundButton.OnCheckedChangeListener { compoundButton, isChecked ->
            if (isChecked) {
                // Example: checking the box tagged "3" sets cancelReason to 3. Unchecking the
                // other boxes re-enters this listener with isChecked false, but their tags differ
                // from 3, so the reason stays.
                cancelReason = (compoundButton.tag as String).toInt()
                checks.forEach {
                    it.isChecked = (it == compoundButton)
                }
            } else if ((compoundButton.tag as String).toInt() == cancelReason) {
                // cancelReason still holds the old value while the others are unchecked here, and
                // their differing tags make those nested calls do nothing.
                checks.forEach { it.isChecked = false }
                cancelReason = -1
            }
        }

        for (check in checks) check.setOnCheckedChangeListener(listener)

        val window = dialog.window
        if(window != null) {
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

        // Example: a 1080×1920 display gives a window of 756×1344.
        window?.setLayout((0.7 * w).toInt(), (0.7 * h).toInt())
        dialog.show()

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The profile is observed first so that order can be filled before the cancel button is
        // ever tapped.
        subscribeToProfile()
        setListeners()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_search_driver, container, false)
    }

}
