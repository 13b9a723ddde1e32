/*
 * Gson fills this from the payment-start reply: a status and, nested under response, the payment
 * URL.
 */
package com.ixvolix.client.model

import com.google.gson.annotations.SerializedName

class InitPaymentResponse {
    @SerializedName("status") var status: String? = null
    @SerializedName("response") var response: Payment? = null

    class Payment {
        @SerializedName("payment_url") var paymentUrl: String? = null
    }
}
