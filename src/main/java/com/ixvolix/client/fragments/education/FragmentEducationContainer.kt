/*
 * Hosts the education pager. When the activity is created, it stores false for "first_start", sets
 * the cancel handler and fills a ViewPager2 from ViewPagerAdapter. A page callback hides the
 * cancel button on one page. Cancel goes to MainFragmentTaxi when the user is logged in, otherwise
 * to FragmentEnterPhone.
 */
package com.ixvolix.client.fragments.education

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager2.widget.ViewPager2
import com.ixvolix.client.R
import com.ixvolix.client.adapters.ViewPagerAdapter
import com.ixvolix.client.fragments.BaseFragment
import com.ixvolix.client.fragments.FragmentEnterPhone
import com.ixvolix.client.fragments.MainFragmentTaxi
import com.pixplicity.easyprefs.library.Prefs
import kotlinx.android.synthetic.main.fragment_education_container.view.*

class FragmentEducationContainer : BaseFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_education_container, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // This is written before any page is shown, so leaving the pager early still stores false.
        Prefs.putBoolean("first_start", false)
        setListeners()
        fillInfo()

    }

    private fun fillInfo(){

        requireView().view_pager.adapter = ViewPagerAdapter(this)

        // The callback reads requireView on every page change, so it relies on this fragment's
        // view still existing while the pager scrolls.
        requireView().view_pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                Log.i("education", "position $position")
                // Position is zero-based, so 3 is the fourth page: swiping from 2 to 3 hides
                // cancel, and swiping back to 2 shows it again.
                requireView().b_cancel.visibility = if (position == 3)
                   View.GONE
                else View.VISIBLE
            }
        })
    }

    private fun setListeners(){

        // isLoggedIn is checked at click time, not when the listener is set, so a login made in
        // the meantime changes the destination.
        requireView().b_cancel.setOnClickListener { if (loginService.value.isLoggedIn)
                loadFragment(MainFragmentTaxi())
            else loadFragment(FragmentEnterPhone())
        }
    }
}
