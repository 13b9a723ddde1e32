/*
 * Inflates the third education page's layout and calls setListeners after onActivityCreated
 * reaches this fragment.
 */
package com.ixvolix.client.fragments.education

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixvolix.client.R
import com.ixvolix.client.fragments.BaseFragment

class FragmentEducation3 : BaseFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // With attachToRoot false, the returned view is unattached, so the host can place it
        // without adding it twice.
        return inflater.inflate(R.layout.fragment_page_education_3, container, false)

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setListeners()

    }

    private fun setListeners(){

    }
}
