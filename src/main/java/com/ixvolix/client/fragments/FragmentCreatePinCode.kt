/*
 * Collects a four-digit PIN from ten digit buttons and stores it in preferences under
 * MY_PIN_CODE_KEY. Each digit tap appends the button's tag as a digit, fills one more ring in
 * container_dot, then runs postAction. postAction dims or enables the remove button and saves the
 * PIN once four digits are held. The digit list and the ring counter move together and are both
 * capped at four, and the remove button drops the last digit and redraws the rings. Listeners are
 * attached in onActivityCreated, after the view exists.
 */
package com.ixvolix.client.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.ixvolix.MY_PIN_CODE_KEY
import com.ixvolix.client.R
import com.ixvolix.toast
import com.pixplicity.easyprefs.library.Prefs
import kotlinx.android.synthetic.main.fragment_create_pin_code.view.*

class FragmentCreatePinCode : BaseFragment() {

    // Digits entered so far, in tap order, never more than four.
    private val newPassword = arrayListOf<Int>()
    // Number of filled rings, from 0 to 4, kept equal to the size of newPassword.
    private var dotSelected = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_create_pin_code, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        setListeners()
    }

    private fun setListeners(){
        val tap = View.OnClickListener {
            // Не больше четырёх цифр, как и точек
            if (newPassword.size < 4) newPassword.add(it.tag.toString().toInt())
            addDot()
            postAction()
        }

        requireView().b_1.setOnClickListener(tap)
        requireView().b_2.setOnClickListener(tap)
        requireView().b_3.setOnClickListener(tap)
        requireView().b_4.setOnClickListener(tap)
        requireView().b_5.setOnClickListener(tap)
        requireView().b_6.setOnClickListener(tap)
        requireView().b_7.setOnClickListener(tap)
        requireView().b_8.setOnClickListener(tap)
        requireView().b_9.setOnClickListener(tap)
        requireView().b_0.setOnClickListener(tap)
        requireView().b_remove.setOnClickListener {
            removeDot()
            postAction()
        }
        requireView().b_close.setOnClickListener {
            undoFragment()
        }
    }

    private fun postAction(){

        // Once four digits are held, every further digit tap lands in the 4 branch again and saves
        // the same value and shows the toast again.
        when(dotSelected){
            0 -> {
                requireView().b_remove.alpha = 0.5F
                requireView().b_remove.isClickable = false
            }
            4 -> {
                requireView().b_remove.alpha = 1F
                requireView().b_remove.isClickable = true

                // Digits are joined without separators, so taps on 1, 0, 5 and 9 store "1059".
                Prefs.putString(MY_PIN_CODE_KEY, newPassword.joinToString(""))

                toast("Ваш пароль был сохранён")
            }
            else -> {
                requireView().b_remove.alpha = 1F
                requireView().b_remove.isClickable = true
            }
        }
    }

    // Добавить закрашенное кольцо выборки цифры
    private fun addDot(){

        if(dotSelected < 4) dotSelected++

        val ctx = context
        if(ctx != null){
            // Only the first dotSelected rings are painted, and rings past that index keep their
            // current background.
            for(i in 0 until dotSelected){
                requireView().container_dot.getChildAt(i).background = ContextCompat.getDrawable(ctx, R.drawable.pin_circle_solid)
            }
        }
    }

    private fun removeDot(){

        if(dotSelected > 0) dotSelected--

        if(newPassword.isNotEmpty()) newPassword.removeLast()

        val ctx = context
        if(ctx != null){
            // All rings are cleared first so that the removed one loses its fill, and then the
            // first dotSelected rings are filled again.
            val count = requireView().container_dot.childCount
            for(i in 0 until count){
                requireView().container_dot.getChildAt(i).background = ContextCompat.getDrawable(ctx, R.drawable.pin_circle)
            }

            for(i in 0 until dotSelected){
                requireView().container_dot.getChildAt(i).background = ContextCompat.getDrawable(ctx, R.drawable.pin_circle_solid)
            }
        }
    }
}
