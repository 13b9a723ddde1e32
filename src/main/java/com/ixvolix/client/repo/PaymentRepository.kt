/*
 * Keeps the user's payment cards and balance in LiveData held by one lazily created shared
 * instance. The set functions post values, which reach observers and value reads only once the
 * main thread handles them, while getters read the current value and fall back to an empty list or
 * null.
 */
package com.ixvolix.client.repo

import androidx.lifecycle.MutableLiveData
import com.ixvolix.client.model.PaymentCard

class PaymentRepository {

    val paymentCardsLiveData: MutableLiveData<List<PaymentCard>> = MutableLiveData()
    val balanceLiveData: MutableLiveData<Int> = MutableLiveData()

    fun setPaymentCards(paymentCards: List<PaymentCard>) {
        paymentCardsLiveData.postValue(paymentCards)
    }

    fun getPaymentCards(): List<PaymentCard> {
        return paymentCardsLiveData.value ?: emptyList()
    }

    /**
     * Linear scan that returns the first card whose cardId equals id, or null when none matches or
     * no list has arrived yet.
     */
    fun getPaymentCardById(id: String): PaymentCard? {
        val paymentCards = getPaymentCards()
        for (paymentCard in paymentCards) {
            if (paymentCard.cardId == id) {
                return paymentCard
            }
        }
        return null
    }

    fun setBalance(balance: Int) {
        balanceLiveData.postValue(balance)
    }

    fun getBalance(): Int? {
        return balanceLiveData.value
    }


    // Property forms of the get and set functions below, as the callers use them. The callers
    // assign on the main thread and read the value straight back, so assignment is immediate.
    var balance: Int?
        @JvmName("balanceProperty") get() = getBalance()
        @JvmName("balanceProperty") set(value) { balanceLiveData.value = value }
    /**
     * The JvmName annotations stop these accessors compiling to getPaymentCards and
     * setPaymentCards, which would clash with the functions of the same signature.
     */
    var paymentCards: List<PaymentCard>
        @JvmName("paymentCardsProperty") get() = getPaymentCards()
        @JvmName("paymentCardsProperty") set(value) { paymentCardsLiveData.value = value }

    companion object {
        var instance : PaymentRepository? = null
            @JvmName("instanceProperty") get() { if (field == null) field = PaymentRepository(); return field }
            private set

        private fun setInstance(paymentRepository: PaymentRepository) {
            instance = paymentRepository
        }

        fun getInstance(): PaymentRepository {
            if (instance == null) {
                instance = PaymentRepository()
            }
            return instance!!
        }
    }
}
