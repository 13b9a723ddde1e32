/*
 * Lists time choices in the shared fragment_selecting_any layout and sets the toolbar title. All
 * of the rows come from RecyclerTimeAdapter, which is given only the context.
 */
package com.ixvolix.client.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixvolix.client.R
import com.ixvolix.client.adapters.RecyclerTimeAdapter

class FragmentSelectingTime : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.fragment_selecting_any, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        fillInfo()
        setListeners()
        setTitle(R.string.s120)
    }

    private fun fillInfo() {
        // Skipped when detached; the adapter gets no data besides the context.
        context?.also {
            requireView().findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(it)
            requireView().findViewById<RecyclerView>(R.id.rv).adapter = RecyclerTimeAdapter(it)
        }
    }

    /**
     * The title is set through the layout's toolbar_title view and returns null when that view is
     * missing.
     */
    override fun setTitle(string: Int): Unit? {
        return requireView().findViewById<TextView>(R.id.toolbar_title)?.setText(string)
    }

    private fun setListeners() {

    }
}
