/*
 * Shows an invitation list whose close button goes back through undoFragment.
 */
package com.ixvolix.client.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixvolix.client.R
import com.ixvolix.client.adapters.RecyclerInvitingAdapter

class FragmentListFriend: BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_inviting, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        fillInfo()
        setListeners()

    }

    private fun setListeners() {
        requireView().findViewById<ImageView>(R.id.b_close).setOnClickListener {
            undoFragment()
        }
    }

    /**
     * RecyclerInvitingAdapter is given no data here, so the list content comes entirely from the
     * adapter. The block is skipped when the fragment has no context.
     */
    private fun fillInfo() {
        if (context != null) {
            requireView().findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(context)
            requireView().findViewById<RecyclerView>(R.id.rv).adapter = RecyclerInvitingAdapter()
        }
    }

}
