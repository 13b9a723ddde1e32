/*
 * Builds a trip setup screen from three repository LiveData streams: the order request (addresses,
 * deadline, payment), the list of transport tariffs (one row each) and the order estimations
 * (per-row prices). Which tariff is selected lives in two places. The repository keeps
 * selectedTariff, and the rows show it as a white name with a yellow car; getTarrifType reads that
 * color back to find the selection. Taps on the screen's controls are passed to the listener as
 * codes. All wiring runs in onActivityCreated, after the view exists, because every helper calls
 * requireView.
 */
package com.ixvolix.client.fragments

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ixvolix.client.R
import com.ixvolix.client.interfaces.OnClick
import com.ixvolix.client.model.CreateOrderRequest
import com.ixvolix.client.model.TariffModel
import com.ixvolix.client.repo.CreateOrderRepository
import com.ixvolix.client.repo.OrderEstimationRepository
import com.ixvolix.client.repo.PaymentRepository
import com.ixvolix.client.repo.TransportationTariffRepository
import io.reactivex.disposables.Disposable

/**
 * The listener is the only outward channel; each tappable control sends it a distinct code.
 */
class FragmentTripSetting(private val listener: OnClick) : BaseFragment() {

    private var infoDisposable: Disposable? = null
    /**
     * Holds the latest emission of requestLiveData; it stays null until the first emission, and
     * fillInfo reads it.
     */
    private var request: CreateOrderRequest? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_trip_setting, container, false)
    }

    /**
     * Setup cannot move earlier than this, since requireView throws before onCreateView has
     * returned a view; the observers are bound to viewLifecycleOwner, so they stop when the view
     * is destroyed.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setListeners()
        subscribeToRequest()
        subscribeToTransportationTariff()
        subscribeToEstimations()
    }

    private fun subscribeToRequest() {
        // Each emission replaces the cached request and redraws the addresses, deadline and
        // payment text.
        CreateOrderRepository.getInstance()!!.requestLiveData.observe(viewLifecycleOwner, {
            request = it
            fillInfo()
        })
    }

    private fun subscribeToEstimations() {
        // Estimations are matched to rows by position. A price is written only when the row at
        // that index has a tag equal to the estimation's tariff id, so a row whose id doesn't
        // match keeps its minimum-cost text.
        OrderEstimationRepository.getInstance()!!.orderEstimationsLiveData.observe(viewLifecycleOwner, {
            if (it.isNotEmpty()) {
                for (i in it.indices) {
                    val row = requireView().findViewById<LinearLayout>(R.id.container_tariff).getChildAt(i)
                    if (row.tag == it[i].transportationTariffId) {
                        row.findViewById<TextView>(R.id.tv_sum).text =
                            "${it[i].resultTripCost} ${getString(R.string.rub)}"
                    }
                }
            }
        })
    }

    private fun subscribeToTransportationTariff() {
        // Each emission rebuilds every row, which puts the prices back to minCost until
        // estimations emit again.
        TransportationTariffRepository.getInstance()!!.transportationTariffLiveData.observe(viewLifecycleOwner,{transportationTariffs->
            fillTransportationTariffs(transportationTariffs)
        })
    }

    private fun fillTransportationTariffs(transportationTariffs: List<TariffModel>) {
        // Without a context, nothing is inflated and the container is left as it is. Otherwise the
        // rows are rebuilt from scratch, one per tariff.
        context?.let { context ->
            requireView().findViewById<LinearLayout>(R.id.container_tariff).removeAllViews()
            for (i in transportationTariffs.indices) {
                val view: View = LayoutInflater.from(context)
                    .inflate(R.layout.item_order_tariff, requireView().findViewById<LinearLayout>(R.id.container_tariff), false)
                // The tag carries the tariff id, which the estimation observer and getTarrifType
                // later read back.
                view.tag = transportationTariffs[i].id
                view.findViewById<TextView>(R.id.tv_tariff_name).text = transportationTariffs[i].name
                view.findViewById<TextView>(R.id.tv_sum).text = "${transportationTariffs[i].minCost} ${getString(R.string.rub)}"
                // Rows are highlighted from the repository's selectedTariff at build time, so the
                // selection survives a rebuild.
                if (view.tag == TransportationTariffRepository.getInstance()?.selectedTariff?.id) {
                    view.findViewById<TextView>(R.id.tv_tariff_name).setTextColor(ContextCompat.getColor(context, R.color.white))
                    view.findViewById<ImageView>(R.id.ivCar).background = resources.getDrawable(R.drawable.ic_car_yellow)
                } else {
                    view.findViewById<TextView>(R.id.tv_tariff_name).setTextColor(ContextCompat.getColor(context, R.color.text_gray))
                }
                requireView().findViewById<LinearLayout>(R.id.container_tariff).addView(view)
            }
            // Click listeners are attached in a second pass. Child i maps to
            // transportationTariffs[i] because the rows were added in list order.
            for (i in 0 until requireView().findViewById<LinearLayout>(R.id.container_tariff).childCount) {
                requireView().findViewById<LinearLayout>(R.id.container_tariff).getChildAt(i)
                    .setOnClickListener {
                        // Every row is reset first so that only the tapped one stays highlighted.
                        // The tapped tariff then becomes the repository's shared selection.
                        clearSelectedType()
                        it.findViewById<ImageView>(R.id.ivCar).background = resources.getDrawable(R.drawable.ic_car_yellow)
                        it.findViewById<TextView>(R.id.tv_tariff_name).setTextColor(Color.WHITE)
                        TransportationTariffRepository.getInstance()?.selectedTariff = transportationTariffs[i]
                    }
            }
        }
    }

    /**
     * Resets each row to a gray name and a white car; a row is left untouched when the fragment
     * has no context.
     */
    private fun clearSelectedType() {
        for (i in 0 until requireView().findViewById<LinearLayout>(R.id.container_tariff).childCount) {
            requireView().findViewById<LinearLayout>(R.id.container_tariff).getChildAt(i)?.let { parent ->
                context?.let {
                    parent.findViewById<TextView>(R.id.tv_tariff_name).setTextColor(Color.GRAY)
                    parent.findViewById<ImageView>(R.id.ivCar).background = resources.getDrawable(R.drawable.ic_car_white)
                }
            }
        }
    }

    // The selected tariff is the one whose name is drawn in white.
    fun getTarrifType(): Int? {
        // Returns the tag of the first row with a white name, or null if no row has one.
        // toString().toInt() needs the tag to be integer text.
        for (i in 0 until requireView().findViewById<LinearLayout>(R.id.container_tariff).childCount) {
            requireView().findViewById<LinearLayout>(R.id.container_tariff).getChildAt(i)?.let { parent ->
                parent.findViewById<TextView>(R.id.tv_tariff_name).let {
                    if (it.currentTextColor == Color.WHITE) {
                        return parent.tag.toString().toInt()
                    }
                }
            }
        }
        return null
    }

    private fun setListeners() {
        requireView().findViewById<LinearLayout>(R.id.b_payment).setOnClickListener {
            // The code passed to the listener identifies which control was tapped.
            listener.onClick(codePaymentWaySelecting)
        }

        requireView().findViewById<LinearLayout>(R.id.b_time_select).setOnClickListener {
            listener.onClick(codeDateSelecting)
        }

        requireView().findViewById<LinearLayout>(R.id.b_more).setOnClickListener {
            listener.onClick(codeCommentsAndOptions)
        }

        requireView().findViewById<Button>(R.id.b_call_taxi).setOnClickListener {
            listener.onClick(codeCreateOrder)
        }

        // The bottom sheet is hidden through the listener before the location picker fragment is
        // loaded.
        requireView().findViewById<LinearLayout>(R.id.container_road).setOnClickListener {
            listener.onClick(hideBottomSheetBehavior)
            loadFragment(FragmentSelectingLocation())
        }
    }

    private fun fillInfo() {
        // One address sets only the start. Two addresses put the second one in the end field. With
        // more, the end field shows size minus one, so 4 addresses give 3.
        if (!request?.addresses.isNullOrEmpty()){
            requireView().findViewById<TextView>(R.id.tv_address_start).text = request?.addresses?.get(0)

            if (request?.addresses?.size!! == 2) {
                requireView().findViewById<TextView>(R.id.tv_address_end).text = request?.addresses?.get(1)
            } else if (request?.addresses?.size!! > 2)
                requireView().findViewById<TextView>(R.id.tv_address_end).text = "${request?.addresses?.size!! - 1} остановки"
        }

        // deadlineType 0–3 indexes time_title; null or any other value leaves the deadline text
        // unchanged.
        when(CreateOrderRepository.getInstance()?.deadlineType) {
            0 -> requireView().findViewById<TextView>(R.id.tv_deadline).text = resources.getStringArray(R.array.time_title)[0]
            1 -> requireView().findViewById<TextView>(R.id.tv_deadline).text = resources.getStringArray(R.array.time_title)[1]
            2 -> requireView().findViewById<TextView>(R.id.tv_deadline).text = resources.getStringArray(R.array.time_title)[2]
            3 -> requireView().findViewById<TextView>(R.id.tv_deadline).text = resources.getStringArray(R.array.time_title)[3]
        }

        // The payment type is read from the repository's request, not from the cached request
        // field. Values outside 0–3 leave the text unchanged.
        when (CreateOrderRepository.getInstance()?.request?.paymentType) {
            0 -> requireView().findViewById<TextView>(R.id.tv_selected_payment_way).text = getString(R.string.s115)
            1 -> {
                // A null card id is looked up as "0". The text shows the last four characters of
                // the pan, so a pan ending 1234 gives "**** 1234".
                CreateOrderRepository.getInstance()?.request?.paymentCardId.let { paymentId ->
                    val card = PaymentRepository.getInstance()?.getPaymentCardById(paymentId?:"0")
                    requireView().findViewById<TextView>(R.id.tv_selected_payment_way).text = "**** ${card?.pan?.takeLast(4)}"
                }
            }
            2 -> requireView().findViewById<TextView>(R.id.tv_selected_payment_way).text = getString(R.string.s142)
            3 -> requireView().findViewById<TextView>(R.id.tv_selected_payment_way).text = getString(R.string.s143)
        }
    }
}
