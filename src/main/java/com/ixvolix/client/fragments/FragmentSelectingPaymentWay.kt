/*
 * Lists the ways to pay for an order, built once from profile and payment data already held in
 * repositories, with no network call. fillInfo reads the profile, the balance and only the first
 * stored payment card, converts that card with toCard, and gives all of them, along with the
 * profile's organizationId, to RecyclerPaymentAdapter.
 */
package com.ixvolix.client.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixvolix.client.R
import com.ixvolix.client.adapters.RecyclerPaymentAdapter
import com.ixvolix.client.model.toCard
import com.ixvolix.client.repo.PaymentRepository
import com.ixvolix.client.repo.ProfileRepository

class FragmentSelectingPaymentWay : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.fragment_selecting_any, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        fillInfo()
        setListeners()
        setTitle(R.string.s119)
    }

    private fun fillInfo() {
        // Runs only while attached, since the layout manager needs a context.
        context?.also {
            val profile = ProfileRepository.getInstance()?.profile
            val balance = PaymentRepository.getInstance()?.balance
            val paymentCard = PaymentRepository.getInstance()?.paymentCards?.firstOrNull()
            requireView().findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(it)
            // Without a profile no adapter is set, so the list stays empty even if a card or
            // balance exists.
            profile?.let { profile -> requireView().findViewById<RecyclerView>(R.id.rv).adapter = RecyclerPaymentAdapter(it, profile.organizationId, paymentCard?.toCard(), balance) }
        }
    }

    /**
     * Uses the toolbar_title view from the shared fragment_selecting_any layout.
     */
    override fun setTitle(string: Int): Unit? {
        return requireView().findViewById<TextView>(R.id.toolbar_title)?.setText(string)
    }

    private fun setListeners() {

    }
}
