/*
 * Supplies the four pages of the education pager and creates each page fragment on demand under
 * the host fragment's lifecycle.
 */
package com.ixvolix.client.adapters

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.ixvolix.client.fragments.BaseFragment
import com.ixvolix.client.fragments.education.FragmentEducation1
import com.ixvolix.client.fragments.education.FragmentEducation2
import com.ixvolix.client.fragments.education.FragmentEducation3
import com.ixvolix.client.fragments.education.FragmentEducationFinal

class ViewPagerAdapter(fragment: Fragment): FragmentStateAdapter(fragment) {
    override fun getItemCount()= 4

    override fun createFragment(position: Int): BaseFragment {
        // Positions 0 to 2 map to the first three education pages, and position 3, the only other
        // one the count allows, falls to the final page.
        return when(position){
            0-> FragmentEducation1()
            1-> FragmentEducation2()
            2-> FragmentEducation3()
            else-> FragmentEducationFinal()
        }
    }
}
