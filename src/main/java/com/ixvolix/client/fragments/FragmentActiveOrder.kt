/*
 * Shows an order passed in at construction: the car, the price, and either the driver's arrival
 * estimate or the trip time and distance. It then sets the host taxi fragment's toolbar title from
 * the performer status. fillInfo runs on every resume, so the screen is redrawn from the order
 * object as it stands at that moment.
 */
package com.ixvolix.client.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixvolix.client.R
import com.ixvolix.client.model.OrderModel
import kotlinx.android.synthetic.main.fragment_active_order.view.*

class FragmentActiveOrder(val order: OrderModel) : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_active_order, container, false)
    }

    override fun onResume() {
        super.onResume()
        fillInfo()
    }

    private fun fillInfo(){
        // Если статус = 2, то водитель в пути, если = 3, то ожидает

        requireView().tv_car_model.text = "${order.carMark} ${order.carModel}, ${order.carStateNumber}"

        requireView().tvPrice.text = "${order.tripCost}"+"₽"

        // Status 2 shows the estimate block, and every other status, including 3, shows the route
        // time and distance block.
        when(order.performerStatus){
            2 -> {
                requireView().container_route.visibility = View.GONE
                requireView().container_estimate.visibility = View.VISIBLE
                // The estimate is divided by 60 with integer truncation, so an estimate of 450
                // shows as 7 минут.
                requireView().tv_estimate_time.text = "${order.performerEstimate?.div(60)} минут"
            }
            else -> {
                requireView().container_route.visibility = View.VISIBLE
                requireView().container_estimate.visibility = View.GONE

                // A trip time of 12 becomes 720000 ms, which gives 12 minutes and 0 seconds and is
                // shown as 12:00.
                val time = order.tripTime!! * 60000
                val minutes = time / (60 * 1000)
                val seconds = time / 1000 % 60

                requireView().tv_time.text = String.format("%d:%02d", minutes, seconds)
                requireView().tv_long.text = "${order.tripDistance} км"
            }
        }

        // The cast throws ClassCastException when the active fragment is not a MainFragmentTaxi.
        val taxiFragment = getActiveFragment() as MainFragmentTaxi

        when(order.performerStatus){
            2 -> taxiFragment.setToolbarTitle("Водитель в пути")
            3 -> taxiFragment.setToolbarTitle("Вас ожидает")
            else -> taxiFragment.setToolbarTitle("Выполняется")
        }
    }

}
