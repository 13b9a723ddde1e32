/*
 * Pairs a promo code with its status string, as Gson decodes it.
 */
package com.ixvolix.client.model

import com.google.gson.annotations.SerializedName

data class Promocode(
    @SerializedName("code") val code: String,
    @SerializedName("status") val status: String
)
