/*
 * Shows a read-only summary of the finished order passed to the constructor: route, deadline,
 * cost, tariff name and car. The labels are filled once the activity is created, and the close
 * button undoes the fragment. The only state kept is the order itself.
 */
package com.ixvolix.client.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.ixvolix.client.R
import com.ixvolix.client.model.OrderModel
import com.ixvolix.client.repo.TransportationTariffRepository
import com.ixvolix.client.util.DateFormatter

import kotlinx.android.synthetic.main.fragment_trip_end_detail.*

class FragmentTripEndDetail(private val order: OrderModel) : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_trip_end_detail, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        fillInfo()
        setListeners()
    }

    private fun setListeners() {
        b_close.setOnClickListener {
            undoFragment()
        }
    }

    private fun fillInfo() {
        tv_start.text = order.addresses?.firstOrNull()
        // The end label depends on the address count. Exactly two addresses show the last one.
        // More than two show a stop count. Any other count shows a fixed text.
        if (order.addresses?.size == 2) {
            tv_end.text = order.addresses?.last()
        } else if (order.addresses!!.size > 2) {
            // With four addresses the label reads "3 остановки", counting every address after the
            // start.
            tv_end.text = "${order.addresses!!.size - 1} остановки"
        } else {
            tv_end.text = "По указанию"
        }
        // The deadline is parsed as a UTC string and then reformatted for display.
        tv_deadline.text = DateFormatter.getStringDdMmmmHHmmFromDate(DateFormatter.getDateFromStringUTC(order.deadline))
        tv_payment_way.text = "${order.tripCost} рублей"
        // Takes the name of the first cached tariff whose id matches the order. The label gets
        // null if the repository instance, its list or a match is missing.
        tv_class.text = TransportationTariffRepository.getInstance()?.transportationTariffs?.firstOrNull { it.id == order.transportationTariffId }?.name
        tv_car_model.text = "${order.carMark} ${order.carModel}, ${order.carStateNumber}"
    }
}
