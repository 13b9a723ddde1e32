/*
 * Shows a fixed list of trips as RecyclerView rows. Each row is inflated from item_trip, and
 * ViewHolder looks up its text views once. Binding fills them from the Trip at that position and
 * sends a tap back to the owning FragmentListTrip with that Trip.
 */
package com.ixvolix.client.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixvolix.client.R
import com.ixvolix.client.fragments.FragmentListTrip
import com.ixvolix.client.model.Trip

class RecyclerTripAdapter(private val fragment: FragmentListTrip, private val list: List<Trip>) : RecyclerView.Adapter<RecyclerTripAdapter.ViewHolder>() {
    override fun getItemCount(): Int = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_trip, parent, false)

        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val trip = list[position]

        holder.tvClass.text = trip.tripClass
        holder.tvModel.text = trip.model
        holder.tvStart.text = trip.start
        holder.tvEnd.text = trip.end
        holder.tvDate.text = trip.tripTime

        holder.tvPaymentWay.text = trip.paymentWay
        // The amount is followed by a space and the rub string, so a sum of 350 shows as 350
        // followed by that suffix.
        holder.tvSum.text = "${trip.sum} ${fragment.getString(R.string.rub)}"

        // This is set on every bind, so a recycled row replaces its old listener and a tap passes
        // on the trip now shown there.
        holder.view.setOnClickListener{
            fragment.loadFragment(trip)
        }

    }
    /**
     * Holding the views here means each row calls findViewById only once, when it is created,
     * rather than on every bind.
     */
    class ViewHolder(val view: View) :RecyclerView.ViewHolder(view){
        val tvClass:TextView = view.findViewById(R.id.tv_class)
        val tvModel:TextView = view.findViewById(R.id.tv_car_model)
        val tvStart:TextView = view.findViewById(R.id.tv_start)
        val tvEnd:TextView = view.findViewById(R.id.tv_end)
        val tvDate:TextView = view.findViewById(R.id.tv_time)
        val tvPaymentWay:TextView = view.findViewById(R.id.tv_payment_way)
        val tvSum:TextView = view.findViewById(R.id.tv_sum)
    }
}
