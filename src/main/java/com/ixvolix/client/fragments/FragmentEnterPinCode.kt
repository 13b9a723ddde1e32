/*
 * Handles PIN entry with a numeric keypad and a row of dot indicators, and opens FragmentListTrip
 * when the entered PIN matches the stored one. Each digit press appends to password and raises
 * dotSelected, capped at 4. The remove button lowers both. After every change postAction updates
 * the remove button and, at four digits, compares the joined digits with the stored PIN. A
 * mismatch shows a toast and clears everything through resetInput. dotSelected and password must
 * stay in step, because the dots show the count while the comparison uses the list.
 */
package com.ixvolix.client.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.ixvolix.MY_PIN_CODE_KEY
import com.ixvolix.toast
import com.ixvolix.client.R
import com.pixplicity.easyprefs.library.Prefs

class FragmentEnterPinCode : BaseFragment() {

    /**
     * Number of filled dots, kept between 0 and 4; it also drives the branch chosen in postAction.
     */
    private var dotSelected: Int = 0
    /**
     * Entered digits in press order; joined without separators for comparison.
     */
    private val password = arrayListOf<Int>()

    /**
     * The stored PIN is read once, when the fragment instance is constructed, so later changes to
     * the preference are not seen by this instance.
     */
    private val currentPassword = Prefs.getString(MY_PIN_CODE_KEY, "")

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_enter_pin_code, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setListeners()
    }

    private fun setListeners() {
        val onClick = View.OnClickListener {
            if (it is Button) {
                // The digit comes from the button's own label, so every keypad button must show a
                // single numeral or toInt throws.
                password.add(it.text.toString().toInt())
                addDot()
                postAction()
            }
        }
        requireView().findViewById<Button>(R.id.b_1).setOnClickListener(onClick)
        requireView().findViewById<Button>(R.id.b_2).setOnClickListener(onClick)
        requireView().findViewById<Button>(R.id.b_3).setOnClickListener(onClick)
        requireView().findViewById<Button>(R.id.b_4).setOnClickListener(onClick)
        requireView().findViewById<Button>(R.id.b_5).setOnClickListener(onClick)
        requireView().findViewById<Button>(R.id.b_6).setOnClickListener(onClick)
        requireView().findViewById<Button>(R.id.b_7).setOnClickListener(onClick)
        requireView().findViewById<Button>(R.id.b_8).setOnClickListener(onClick)
        requireView().findViewById<Button>(R.id.b_9).setOnClickListener(onClick)
        requireView().findViewById<Button>(R.id.b_0).setOnClickListener(onClick)
        requireView().findViewById<ImageButton>(R.id.b_remove).setOnClickListener {
            removeDot()
            postAction()
        }
    }

    private fun addDot() {
        if (dotSelected < 4)
            dotSelected++

        context?.let {
            // Only the first dotSelected children are filled, so container_dot needs at least four
            // children.
            for (i in 0 until dotSelected) {
                requireView().findViewById<LinearLayout>(R.id.container_dot)
                    .getChildAt(i).background =
                    ContextCompat.getDrawable(it, R.drawable.pin_circle_solid)
            }
        }
    }

    private fun removeDot() {
        if (dotSelected > 0)
            dotSelected--

        password.removeLastOrNull()

        context?.let {
            // Every dot is first reset to hollow and then the first dotSelected are refilled,
            // because addDot only ever fills dots.
            for (i in 0 until requireView().findViewById<LinearLayout>(R.id.container_dot).childCount) {
                requireView().findViewById<LinearLayout>(R.id.container_dot)
                    .getChildAt(i).background = ContextCompat.getDrawable(it, R.drawable.pin_circle)
            }

            for (i in 0 until dotSelected) {
                requireView().findViewById<LinearLayout>(R.id.container_dot)
                    .getChildAt(i).background =
                    ContextCompat.getDrawable(it, R.drawable.pin_circle_solid)
            }
        }
    }

    private fun postAction() {

        // Example: pressing 1, 2, 3 leaves dotSelected at 3 and only enables removal; pressing 4
        // reaches the branch for 4, where "1234" is compared with the stored string.
        when (dotSelected) {
            0 -> {
                requireView().findViewById<ImageButton>(R.id.b_remove).alpha = 0.5f
                requireView().findViewById<ImageButton>(R.id.b_remove).isClickable = false
            }

            in 1..3 -> {
                requireView().findViewById<ImageButton>(R.id.b_remove).alpha = 1f
                requireView().findViewById<ImageButton>(R.id.b_remove).isClickable = true
            }

            4 -> {
                requireView().findViewById<ImageButton>(R.id.b_remove).alpha = 1f
                requireView().findViewById<ImageButton>(R.id.b_remove).isClickable = true

                if (currentPassword != password.joinToString("")) {
                    toast("Пароль не верный")
                    resetInput()
                } else {
                    loadFragment(FragmentListTrip())
                }
            }
        }
    }

    /**
     * Returns to the empty state by zeroing the counter, clearing the digits and making every dot
     * hollow.
     */
    private fun resetInput() {
        dotSelected = 0
        password.clear()

        context?.let {
            for (i in 0 until requireView().findViewById<LinearLayout>(R.id.container_dot).childCount) {
                requireView().findViewById<LinearLayout>(R.id.container_dot)
                    .getChildAt(i).background = ContextCompat.getDrawable(it, R.drawable.pin_circle)
            }
        }
    }
}
