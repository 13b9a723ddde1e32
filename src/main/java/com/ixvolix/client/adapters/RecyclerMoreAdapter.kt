/*
 * Shows optional services with their name, a ruble price and a check icon, and lets the user
 * toggle each service. The starting flags are copied into a set. Binding draws the icon from that
 * set, and each tap updates the set and the icon, then calls clickListener with the new state and
 * the service.
 */
package com.ixvolix.client.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixvolix.client.R
import com.ixvolix.client.enums.Currency
import com.ixvolix.client.model.ServiceModel
import com.ixvolix.joinToCurrency
import com.ixvolix.setVisible

/**
 * Each pair is a service and its starting selected flag. Clicks never change these pairs; the
 * adapter keeps the current selection itself.
 */
class RecyclerMoreAdapter(
    private val context: Context,
    val tariffs:List<Pair<ServiceModel,Boolean>>,
    private val clickListener :(isSelected:Boolean ,id:ServiceModel)->Unit
) : RecyclerView.Adapter<RecyclerMoreAdapter.ViewHolder>(){

    /**
     * Membership relies on ServiceModel equality, so services that compare equal share one
     * selection state.
     */
    private val selected = tariffs.filter { it.second }.map { it.first }.toMutableSet()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerMoreAdapter.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_services,parent,false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = tariffs.size


    override fun onBindViewHolder(holder: RecyclerMoreAdapter.ViewHolder, position: Int) {
        val item = tariffs[position]

        // Both branches set the icon because holders are reused; a view last bound to a selected
        // row would otherwise keep showing the check.
        if (item.first in selected){
            holder.ivSelected.setVisible(true)
        }else{
            holder.ivSelected.setVisible(false)
        }

        // A new listener is attached on every bind, replacing the one from the row this holder
        // showed before, so the handler acts on the current item.
        holder.view.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View) {
                // The toggle reads the icon's current visibility, not item.second. Rebinding the
                // row draws the icon from the kept selection, which each toggle updates.
                if (holder.ivSelected.visibility == View.VISIBLE){
                    selected.remove(item.first)
                    holder.ivSelected.setVisible(false)
                    clickListener.invoke(false ,item.first)
                }else{
                    selected.add(item.first)
                    holder.ivSelected.setVisible(true)
                    clickListener.invoke(true,item.first)
                }
            }
        })

        holder.tvServiceName.text = item.first.name.toString()
        // The price is always shown with the RUB currency character, whatever the service.
        holder.tvServiceCost.text = item.first.price.toString().joinToCurrency(Currency.RUB.currencyChar)

    }


    class ViewHolder(val view: View):RecyclerView.ViewHolder(view){
        val tvServiceName:TextView = view.findViewById(R.id.tvServiceName)
        val tvServiceCost:TextView = view.findViewById(R.id.tvServicePrice)
        val ivSelected:ImageView = view.findViewById(R.id.ivChecked)
    }

}
