/*
 * Gson maps the JSON keys card_id, pan and exp_date onto these fields; toCard passes them on, null
 * becoming empty.
 */
package com.ixvolix.client.model

import com.google.gson.annotations.SerializedName

class PaymentCard {
    @SerializedName("card_id") var cardId: String? = null
    @SerializedName("pan") var pan: String? = null
    @SerializedName("exp_date") var expDate: String? = null
}

fun PaymentCard.toCard() = Card(
    this.cardId ?: "",
    this.pan ?: "",
    this.expDate ?: ""
)
