/*
 * Inflates the final education page and wires its finish button to load FragmentEnterPhone through
 * BaseFragment's loadFragment.
 */
package com.ixvolix.client.fragments.education

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixvolix.client.R
import com.ixvolix.client.fragments.BaseFragment
import com.ixvolix.client.fragments.FragmentEnterPhone
import kotlinx.android.synthetic.main.fragment_page_education_final.view.*

class FragmentEducationFinal : BaseFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_page_education_final, container, false)

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setListeners()

    }

    private fun setListeners(){
        // Unlike the container's cancel button, this button never checks login state and always
        // opens phone entry.
        requireView().b_finish.setOnClickListener { loadFragment(FragmentEnterPhone()) }
    }
}
