package com.ixvolix.client

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.ixvolix.client.AppRun.screen
import com.ixvolix.client.fragments.FragmentEnterPhone
import com.ixvolix.client.fragments.education.FragmentEducationContainer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun signedOutFirstStartShowsOnboardingAndLaterStartsShowPhoneEntry() {
        val first = AppRun.start()
        val onboarding = first.screen<FragmentEducationContainer>()
        val pager = onboarding.requireView().findViewById<ViewPager2>(R.id.view_pager)
        assertEquals(4, pager.adapter!!.itemCount)
        pager.currentItem = 3
        AppRun.idle()
        assertEquals(View.GONE, onboarding.requireView().findViewById<View>(R.id.b_cancel).visibility)
        first.findViewById<View>(R.id.b_finish).performClick()
        first.screen<FragmentEnterPhone>()

        AppRun.start().screen<FragmentEnterPhone>()
    }
}
