/*
 * Inflates fragment_empty and shows it with no data and no listeners.
 */
package com.ixvolix.client.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixvolix.client.R

class FragmentEmpty : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_empty, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // fillInfo and setListeners have empty bodies, so these calls change nothing, and code
        // added to them runs once the activity is created.
        fillInfo()
        setListeners()
    }

    private fun fillInfo(){

    }

    private fun setListeners(){

    }
}
