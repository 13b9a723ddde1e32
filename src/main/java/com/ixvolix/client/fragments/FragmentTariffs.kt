/*
 * Shows the tariffs returned by getLocationsTariffs in a vertical list and opens a dialog with the
 * details of a tapped tariff. The list is built inside that callback. Each click passes the
 * tariff's description, name and minimum cost to showDialogTariffInfo, which fills and sizes the
 * dialog. The cost is formatted with the ruble sign.
 */
package com.ixvolix.client.fragments

import android.app.AlertDialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixvolix.client.R
import com.ixvolix.client.adapters.RecyclerTariffAdapter
import com.ixvolix.client.enums.Currency
import com.ixvolix.joinToCurrency

class FragmentTariffs: BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_tariff, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setTitle(R.string.s87)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        getLocationsTariffs{
            val tariffsList = it.tariffs
            // If the fragment has no context by the time the tariffs arrive, the list is left
            // unset.
            context?.let { context ->
                requireView().findViewById<RecyclerView>(R.id.rvTariffs).apply {
                    layoutManager = LinearLayoutManager(context)
                    // A missing description or name shows as empty text. minCost is turned into a
                    // string and joined with the ruble character by joinToCurrency.
                    adapter = RecyclerTariffAdapter(context, tariffsList) { tariff ->
                        showDialogTariffInfo(
                                tariff.description  ?: "",
                                tariff.name  ?: "",
                                tariff.minCost.toString().joinToCurrency(Currency.RUB.currencyChar)
                        )
                    }
                }
            }
        }
    }

    fun showDialogTariffInfo(detail: String, name: String, price: String) {
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_tariff_selecting, null)
        val builder = AlertDialog.Builder(requireContext())
                .setView(view)

        val dialog: AlertDialog = builder.create()
        // The close button only dismisses the dialog.
        val b_close = view.findViewById<TextView>(R.id.b_close)
        b_close.setOnClickListener {
            dialog.dismiss()
        }
        // The screen size in pixels is read from the activity's default display and used below to
        // size the dialog window.
        val displayMetrics = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(displayMetrics)
        val height = displayMetrics.heightPixels
        val width = displayMetrics.widthPixels
        view.findViewById<TextView>(R.id.tvTariffDetail).text = detail
        view.findViewById<TextView>(R.id.tvTariffName).text = name
        view.findViewById<TextView>(R.id.tvTariffCost).text = price

        // The window background is made transparent, so only the inflated layout's own drawing
        // shows around its content.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Sized to 80% of the screen on each side; for example, 1080×1920 pixels gives 864×1536.
        // This is set after show(), which would otherwise lay the window out anew.
        dialog.show()
        dialog.window?.setLayout((width*0.8).toInt(), (height*0.80).toInt())
    }
}
