/*
 * Holds a payment reply as Gson decodes it: a status string, the client's current balance and
 * their saved payment cards.
 */
package com.ixvolix.client.model

import com.google.gson.annotations.SerializedName

class PaymentResponse {
    @SerializedName("status") var status: String? = null
    @SerializedName("client_current_balance") var clientCurrentBalance: Int? = null
    @SerializedName("client_payment_methods") var clientPaymentMethods: List<PaymentCard>? = null
}
