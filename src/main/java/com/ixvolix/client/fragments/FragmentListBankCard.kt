/*
 * Shows the user's saved payment cards and lets them add or remove one. Once the activity is
 * created, getBankCards fetches the payment methods, stores the balance and the cards in the
 * shared PaymentRepository instance, and fillInfo rebuilds the list from that repository. Tapping
 * a card reaches onClick, which sends a removal request and fetches the list again when the
 * removal succeeds. The add button asks for a registration URL and opens it in FragmentWebView.
 * Each request keeps its Disposable so that onDestroyView can cancel it.
 */
package com.ixvolix.client.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixvolix.client.R
import com.ixvolix.client.adapters.RecyclerBankCardAdapter
import com.ixvolix.client.interfaces.OnClick
import com.ixvolix.client.model.Card
import com.ixvolix.client.model.toCard
import com.ixvolix.client.repo.PaymentRepository
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class FragmentListBankCard : BaseFragment(), OnClick {


    /**
     * Each field holds the latest subscription of one request type, so onDestroyView can dispose
     * whichever requests are still running.
     */
    private var infoDisposable: Disposable? = null
    private var deleteBankCardDisposable: Disposable? = null
    private var infoBankCardsDisposable: Disposable? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_container_bank_card, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        getBankCards()
        setListeners()
        setTitle(R.string.s72)
    }

    private fun getBankCards() {
        infoBankCardsDisposable =
            taxiService.value.getPaymentMethods(loginService.value.accessToken)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        if (it.status == "success") {
                            // The balance and card list go into the repository rather than this
                            // fragment, so other screens such as the menu can read the balance. A
                            // success reply must carry both fields, because the non-null
                            // assertions throw otherwise.
                            PaymentRepository.instance?.balance = it.clientCurrentBalance!!
                            PaymentRepository.instance?.paymentCards = it.clientPaymentMethods!!
                            fillInfo()
                        }
                    },
                    {
                        it.printStackTrace()

                    }
                )
    }

    private fun deleteBankCards(card: Card){
        deleteBankCardDisposable =
            taxiService.value.removeCard(loginService.value.accessToken, card.cardID)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        // Unlike the other replies, this status is compared with the Boolean true
                        // rather than with the string success.
                        if(it.status==true){
                            // reload the list after a successful removal
                            getBankCards()

                        }
                    },
                    {
                        it.printStackTrace()

                    }
                )
    }

    private fun setListeners() {
        requireView().findViewById<Button>(R.id.b_add_card).setOnClickListener {
            registerCard()
        }
    }

    private fun registerCard() {
        showProgress(true)
        infoDisposable =
            taxiService.value.registerCard(loginService.value.accessToken)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        // The web view opens only when the reply is successful and carries a
                        // payment URL. In every other case the progress indicator is just hidden.
                        if (it.status == "success" && it.response!=null) {
                            if(it.response?.paymentUrl!=null){
                                loadFragment(FragmentWebView.newInstance(it.response?.paymentUrl!!))
                            }
                        }
                        showProgress(false)

                    },
                    {
                        it.printStackTrace()
                        showProgress(false)

                    }
                )
    }

    private fun fillInfo() {

        // This runs from network callbacks, so the list is rebuilt only while the fragment still
        // has a context. Each call builds a new adapter from the cards in the repository.
        if (context != null) {
            requireView().findViewById<RecyclerView>(R.id.rv).layoutManager =
                LinearLayoutManager(context)
            requireView().findViewById<RecyclerView>(R.id.rv).adapter =
                RecyclerBankCardAdapter(
                    PaymentRepository.instance?.paymentCards!!.map { it.toCard() },
                    this
                )

        }
    }

    override fun onClick(obj: Any?) {
        // Only Card clicks are handled, and any Card click deletes that card. Other objects are
        // ignored.
        when(obj){
            is Card ->{

                deleteBankCards(obj)
            }
        }
    }

    override fun onDestroyView() {
        infoBankCardsDisposable?.dispose()
        deleteBankCardDisposable?.dispose()
        infoDisposable?.dispose()
        super.onDestroyView()
    }
}
