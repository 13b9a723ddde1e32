/*
 * Shows each TariffModel's name in a row and hands the tapped row's model to the caller's
 * clickListener; items is only read here, never changed.
 */
package com.ixvolix.client.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixvolix.client.R
import com.ixvolix.client.model.TariffModel

class RecyclerTariffAdapter(
    private val context: Context,
    private val items: List<TariffModel>,
    private val clickListener: (TariffModel) -> Unit
): RecyclerView.Adapter<RecyclerTariffAdapter.ViewHolder>() {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]

        holder.tvTariffName.text = item.name
        // The listener is set again on every bind, so a recycled view reports the item now at its
        // position.
        holder.view.setOnClickListener { clickListener.invoke(item) }
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_tariff,
                parent,
                false
            )
        )

    class ViewHolder(val view: View): RecyclerView.ViewHolder(view) {
        val tvTariffName: TextView = view.findViewById(R.id.tvTariffName)
    }
}
