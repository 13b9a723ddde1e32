/*
 * Fetches the user's referrer code with the current access token, shows it in a text view, and
 * shares it as plain text when the invite button is pressed. The request runs on a new thread and
 * its result is handled on the main thread. promocode stays null until a "success" response
 * arrives, and until then shareLink does nothing. The subscription is disposed in onDestroyView,
 * so a late reply does not reach fillInfo after the view is gone.
 */
package com.ixvolix.client.fragments

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.ixvolix.toast
import com.ixvolix.client.R

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class FragmentInviteFriend : BaseFragment() {

    private var infoDisposable: Disposable? = null

    /**
     * Null until the server returns a code with a "success" status.
     */
    var promocode: String? = null


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_invite_friend, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        setListeners()
        getUsersPromocode()

        setTitle(R.string.s64)
    }

    private fun getUsersPromocode() {

        infoDisposable = taxiService.value
            .getMyReferrerCode(loginService.value.accessToken)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // A response with any other status leaves promocode null and the text unchanged;
                // failures are only printed.
                if (it.status == "success") {
                    promocode = it.code
                    fillInfo()
                }
            }, {
                it.printStackTrace()
            })
    }

    private fun fillInfo() {
        requireView().findViewById<TextView>(R.id.tv_agreement).text = promocode
    }

    private fun setListeners() {
        requireView().findViewById<Button>(R.id.b_invite)
            .setOnClickListener {
                shareLink()
            }
    }

    private fun shareLink() {
        // Pressing invite before the code has loaded silently does nothing.
        if (promocode == null) return

        val sendIntent: Intent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TEXT, promocode)
            type = "text/plain"
        }

        // If no installed app accepts a text/plain send intent, startActivity throws and a toast
        // is shown instead.
        try {
            startActivity(sendIntent)
        } catch (e: ActivityNotFoundException) {
            toast("Не найдена соответствующая программа")
        }
    }

    override fun onDestroyView() {
        infoDisposable?.dispose()
        super.onDestroyView()
    }
}
