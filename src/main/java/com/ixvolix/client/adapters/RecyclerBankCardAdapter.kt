/*
 * Lists saved cards with their number and expiry date, passing the card whose delete control is
 * tapped to the OnClick callback. On each bind it also sets the row's bottom margin, leaving a
 * larger gap under the last card than between the others.
 */
package com.ixvolix.client.adapters

import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixvolix.client.R
import com.ixvolix.client.interfaces.OnClick
import com.ixvolix.client.model.Card

class RecyclerBankCardAdapter(

    val paymentCards: List<Card>,
    val delete:OnClick
) : RecyclerView.Adapter<RecyclerBankCardAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =  LayoutInflater.from(parent.context).inflate(R.layout.item_bank_card,parent,false)
        return ViewHolder(view)

    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = paymentCards[position]
        holder.tvNumber.text = item.number
        holder.tvDate.text = item.date
        holder.bDelete.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                delete.onClick(item)
            }
        })
        val v = holder.itemView
        // The cast relies on the row having been inflated with the RecyclerView as parent, which
        // gives it RecyclerView.LayoutParams.
        val lp = v.layoutParams as RecyclerView.LayoutParams
        // Both branches set the margin because holders are recycled: a view that once held the
        // last card would otherwise keep its 150 dp gap. At density 2.0 this gives 300 px for the
        // last row and 20 px for the others.
        if (position == paymentCards.lastIndex){
            lp.bottomMargin = dpToPx(150)
        }else{
            lp.bottomMargin = dpToPx(10)
        }
        v.layoutParams = lp
    }

    override fun getItemCount()=paymentCards.size

    private fun dpToPx(dp: Int): Int {
        // Uses the system display density rather than the adapter's context, rounding toward zero
        // through toInt.
        return (dp * Resources.getSystem().displayMetrics.density).toInt()
    }


    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val tvName: TextView = view.findViewById(R.id.tv_cardholder)
        val tvNumber: TextView = view.findViewById(R.id.tv_card_number)
        val tvDate: TextView = view.findViewById(R.id.tv_expire)
        val bDelete: TextView = view.findViewById(R.id.b_delete)
    }

}
