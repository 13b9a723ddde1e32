/*
 * Shows the menu screen. It displays the bonus balance held in PaymentRepository and sends each
 * item tap to its screen through loadFragment. The balance is read once, when the view is set up,
 * from whatever value another screen last stored there.
 */
package com.ixvolix.client.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.ixvolix.MY_PIN_CODE_KEY
import com.ixvolix.client.R
import com.ixvolix.client.repo.PaymentRepository
import com.pixplicity.easyprefs.library.Prefs

class FragmentMenu : BaseFragment() {



    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_menu, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setListeners()
        fillInfo()
    }

    private fun fillInfo() {
        // If the repository instance is null, the template prints null in place of the number.
        requireView().findViewById<TextView>(R.id.tv_bonus).text =
            "У вас ${PaymentRepository.instance?.balance} бонусов"
    }

    private fun setListeners() {
        // Tapping the background container closes the menu through undoFragment.
        requireView().findViewById<ConstraintLayout>(R.id.main_container).setOnClickListener {
            undoFragment()
        }
        requireView().findViewById<LinearLayout>(R.id.b_trip).setOnClickListener {
            // trips open directly only when no PIN code is set
            if(Prefs.getString(MY_PIN_CODE_KEY, "").isNullOrEmpty()){
                loadFragment(FragmentListTrip())
            }else{
                loadFragment(FragmentEnterPinCode(), false)

            }
        }
        requireView().findViewById<LinearLayout>(R.id.b_promo_code).setOnClickListener {
            loadFragment(FragmentPromoCode(), false)
        }

        requireView().findViewById<LinearLayout>(R.id.b_invite).setOnClickListener {
            loadFragment(FragmentInviteFriend(), false)
        }
        requireView().findViewById<LinearLayout>(R.id.b_bank_cards).setOnClickListener {
            loadFragment(FragmentListBankCard(), false)
        }
        requireView().findViewById<LinearLayout>(R.id.b_contacts).setOnClickListener {
            loadFragment(FragmentContact(), false)
        }
        requireView().findViewById<LinearLayout>(R.id.b_tariff).setOnClickListener {
            loadFragment(FragmentTariffs(), false)
        }
        requireView().findViewById<LinearLayout>(R.id.b_setting).setOnClickListener {
            loadFragment(FragmentSetting(), false)
        }
        requireView().findViewById<LinearLayout>(R.id.b_help).setOnClickListener {
            // The help item opens no screen; it only shows an error message.
            showError("Находится в разработке")
        }
        requireView().findViewById<LinearLayout>(R.id.b_taxi).setOnClickListener {
            loadFragment(MainFragmentTaxi(), false)
        }

    }
}
