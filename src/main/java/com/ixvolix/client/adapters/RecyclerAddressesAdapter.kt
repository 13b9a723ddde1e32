/*
 * Shows address strings in a RecyclerView and passes the tapped string to the OnClick listener.
 * setList appends one extra string resource to the data. getItemViewType gives the last position
 * type 1, which onCreateViewHolder inflates with the map layout; every other row uses the plain
 * address layout.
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
import com.ixvolix.client.interfaces.OnClick
import com.ixvolix.setVisible

class RecyclerAddressesAdapter(
    private val context: Context,
    private val listener: OnClick
) : RecyclerView.Adapter<RecyclerAddressesAdapter.ViewHolder>() {

    private var list: ArrayList<String> = ArrayList()
    /**
     * Read on each bind to show or hide the icon; changing it does not notify the adapter, so
     * visible rows keep their old state until rebound.
     */
    @Volatile var fromHistoryAdresses: Boolean = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        var view = LayoutInflater.from(context).inflate(R.layout.item_address, parent, false)
        // Type 1 is only ever returned for the last position, which is the appended resource
        // entry.
        if (viewType == 1)
            view = LayoutInflater.from(context).inflate(R.layout.item_address_with_map, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        holder.tvName.text = item
        // ivIcon is nullable, so rows whose layout has no iv_icon view skip this call.
        holder.ivIcon?.setVisible(fromHistoryAdresses)
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                listener.onClick(item)
            }
        })
    }


    fun setList(list: ArrayList<String>) {
        // The entry is added to the caller's own list, so it always ends up last; passing the same
        // list again adds it a second time.
        list.add(context.getString(R.string.s93))
        this.list = list
        notifyDataSetChanged()
    }

    override fun getItemCount() = list.size


    override fun getItemViewType(position: Int): Int {
        super.getItemViewType(position)
        // With three addresses, the list holds four items after setList, so position 3 returns
        // type 1 and positions 0 to 2 return type 0.
        return if (position == list.size - 1) {
            1
        } else {
            0
        }
    }

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val tvName: TextView = view.findViewById(R.id.tv_name)
        val ivIcon: ImageView? = view.findViewById(R.id.iv_icon)

    }


}
