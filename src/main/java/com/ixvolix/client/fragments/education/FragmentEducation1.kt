/*
 * Inflates the first education page's layout and calls setListeners once the host activity has
 * been created.
 */
package com.ixvolix.client.fragments.education

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixvolix.client.R
import com.ixvolix.client.fragments.BaseFragment

class FragmentEducation1 : BaseFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Passing false for attachToRoot means the container only supplies layout parameters and
        // the caller adds the returned view itself.
        return inflater.inflate(R.layout.fragment_page_education_1, container, false)

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setListeners()

    }

    private fun setListeners(){

    }
}
