/*
 * Lets the user pick when an order is due, using titles from the time_title string array, and
 * stores the choice in CreateOrderRepository. The highlighted row comes from arrSelected, which
 * starts from the repository's deadlineType. A click updates arrSelected and the repository's
 * deadlineType and formatted deadline, then redraws every row.
 */
package com.ixvolix.client.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.ixvolix.client.R
import com.ixvolix.client.repo.CreateOrderRepository

import java.text.SimpleDateFormat
import java.util.Calendar

class RecyclerTimeAdapter(private val context: Context) :
    RecyclerView.Adapter<RecyclerTimeAdapter.ViewHolder>() {

    private val items = context.resources.getStringArray(R.array.time_title)
    /**
     * Five flags, one per row. deadlineType 0 to 3 highlights that row, and any other value, null
     * included, highlights row 4.
     */
    private val arrSelected = when(CreateOrderRepository.getInstance()?.deadlineType) {
        0 -> arrayListOf(true, false, false, false, false)
        1 -> arrayListOf(false, true, false, false, false)
        2 -> arrayListOf(false, false, true, false, false)
        3 -> arrayListOf(false, false, false, true, false)
        else -> arrayListOf(false, false, false, false, true)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvTitle.text = items[position]

        // Icons are looked up by name, counting from one: position 0 loads ic_time_1.
        // getIdentifier yields 0 when no such drawable exists.
        val id = context.resources.getIdentifier(
            "ic_time_${position + 1}",
            "drawable",
            context.packageName
        )
        holder.ivImg.setBackgroundResource(id)

        val color = ContextCompat.getColor(
            context,
            if (arrSelected[position]) {
                R.color.background_gray_10
            } else {
                R.color.white
            }
        )
        holder.view.setBackgroundColor(color)
        holder.ivSelected.visibility = if (arrSelected[position]) View.VISIBLE else View.GONE

        holder.view.setOnClickListener {

            for (item in 0 until arrSelected.size) {
                arrSelected[item] = false
            }
            arrSelected[position] = true

            val calendar: Calendar = Calendar.getInstance()
            CreateOrderRepository.getInstance()?.deadlineType = position

            // Positions 0 and 4 keep the current time. For example, a click on position 2 at
            // 14:10:00 stores the deadline as that day at 15:10:00.
            when(position) {
                1 -> calendar.add(Calendar.MINUTE, 30)
                2 -> calendar.add(Calendar.HOUR, 1)
                3 -> calendar.add(Calendar.HOUR, 2)
            }


            // The formatter is built from the pattern only, so it uses the device's default time
            // zone and locale.
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val currentDate = sdf.format(calendar.time)
            CreateOrderRepository.getInstance()?.deadline = currentDate

            // Rebinds all rows so the row that was highlighted before loses its background color
            // and check mark.
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_time_type,
                parent,
                false
            )
        )

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val tvTitle: TextView = view.findViewById(R.id.tvTitle)
        val ivImg: ImageView = view.findViewById(R.id.ivImage)
        val ivSelected: ImageView = view.findViewById(R.id.ivSelected)
    }
}
