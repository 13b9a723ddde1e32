/*
 * Collects a ten-digit phone number, asks the user to confirm it in a custom dialog, and then
 * requests an SMS code for it. Control runs from the next-button listener, which validates the
 * input, to showDialog, whose positive button calls requestSMSCode. The request runs on a new
 * thread and delivers its result on the main thread. On success it opens FragmentEnterCode with
 * the same number. The subscription is kept in signInDisposable and disposed in onDestroyView, so
 * a late response does not touch a destroyed view.
 */
package com.ixvolix.client.fragments

import android.app.AlertDialog
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.github.pinball83.maskededittext.MaskedEditText
import com.ixvolix.toast
import com.ixvolix.client.R

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class FragmentEnterPhone : BaseFragment() {

    /**
     * Holds the pending SMS-code request; replaced by each new request and disposed when the view
     * is destroyed.
     */
    private var signInDisposable: Disposable? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_enter_phone, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        setListeners()
        fillInfo()
    }

    private fun setListeners() {
        requireView().findViewById<Button>(R.id.b_next)
            .setOnClickListener {
                // Input passes only if the unmasked digits number exactly 10 and the masked text
                // is not blank; for example, 9 typed digits give a length of 9 and show the toast
                // instead of the dialog.
                if (requireView().findViewById<MaskedEditText>(R.id.et_phone).unmaskedText.length != 10 || requireView().findViewById<MaskedEditText>(
                        R.id.et_phone
                    ).text.isNullOrBlank()
                ) {
                    toast("Введите номер телефона")
                } else {
                    showDialog()
                }
            }
    }

    private fun fillInfo() {
        val textView = requireView().findViewById<TextView>(R.id.tv_agreement)
        val str = SpannableString(textView.text)
        // The span runs from offset 60 up to but not including the last character, so the
        // agreement text must be longer than 60 characters.
        str.setSpan(
            ForegroundColorSpan(Color.WHITE),
            60,
            textView.text.length - 1,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        requireView().findViewById<TextView>(R.id.tv_agreement)
            .setText(str, TextView.BufferType.SPANNABLE)
    }

    /**
     * The phone passed in already carries the country prefix added in showDialog, and it is
     * forwarded unchanged to FragmentEnterCode.
     */
    fun requestSMSCode(phone: String) {
        showProgress(true)
        signInDisposable =
            taxiPulicService.value.requestSMSCodeClient(phone)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Only "success" navigates and only "error" shows a dialog; any other status
                    // just hides the progress indicator.
                    if (it.status == "success")
                        loadFragment(FragmentEnterCode(phone))

                    if (it.status == "error")
                        showErrorDialog("Ошибка при отправке СМС кода")

                    showProgress(false)
                }, {
                    it.printStackTrace()
                    toast(it.localizedMessage)
                    showProgress(false)
                })
    }

    private fun showDialog() {
        // The confirmation shows the code label plus the masked text as typed, while the request
        // sends the unmasked digits.
        val text =
            "${requireView().findViewById<TextView>(R.id.tv_phone_code).text} ${requireView().findViewById<MaskedEditText>(
                R.id.et_phone
            ).text}"
        context?.let { context ->

            val viewDialog = LayoutInflater.from(context)
                .inflate(R.layout.dialog_confirm_phone, null)
            viewDialog.findViewById<TextView>(R.id.tv_phone).text =
                "${getString(R.string.s4)}\n${text}"
            val alertDialog =
                AlertDialog.Builder(context).setView(viewDialog).create()

            viewDialog.findViewById<TextView>(R.id.b_negative).setOnClickListener {
                alertDialog.dismiss()
            }
            viewDialog.findViewById<TextView>(R.id.b_positive).setOnClickListener {
                alertDialog.dismiss()
                // The number is sent with the country code prepended
                requestSMSCode("7" + requireView().findViewById<MaskedEditText>(R.id.et_phone).unmaskedText)
            }

            alertDialog.window?.setBackgroundDrawable(
                resources.getDrawable(
                    R.drawable.background_confirm_phone,
                    requireActivity().theme
                )
            )
            alertDialog.show()
        }
    }

    override fun onDestroyView() {
        // Disposing here stops a pending request from calling loadFragment or showProgress after
        // the view is gone.
        signInDisposable?.dispose()
        super.onDestroyView()
    }
}
