package com.ixvolix.client.model

import com.google.gson.annotations.SerializedName

class PaymentCard {
    @SerializedName("card_id") var cardId: String? = null
    @SerializedName("pan") var pan: String? = null
    @SerializedName("exp_date") var expDate: String? = null
}
