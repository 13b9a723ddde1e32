/*
 * Shows friend names in a RecyclerView, one row per Friend, using the list that Test.getFriends()
 * returns when the adapter is created.
 */
package com.ixvolix.client.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixvolix.Test
import com.ixvolix.client.R
import com.ixvolix.client.model.Friend

class RecyclerInvitingAdapter() : RecyclerView.Adapter<RecyclerInvitingAdapter.ViewHolder>() {

    /**
     * Loaded once at construction and never reassigned, because there is no setter and no notify
     * call in this adapter.
     */
    private val items: ArrayList<Friend> = Test.getFriends()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_inviting, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val friend = items[position]
        holder.tvName.text = friend.name
    }

    override fun getItemCount(): Int = items.size

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val tvName: TextView = view.findViewById(R.id.tv_name)
    }

}
