/*
 * Contact screen that inflates fragment_contact and, once the activity is created, sets the screen
 * title from the s84 string resource.
 */
package com.ixvolix.client.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixvolix.client.R

class FragmentContact : BaseFragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? { return inflater.inflate(R.layout.fragment_contact, container, false) }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState); setTitle(R.string.s84) }
}
