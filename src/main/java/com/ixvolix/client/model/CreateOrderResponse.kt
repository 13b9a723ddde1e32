/*
 * Gson fills this from the create-order reply: a status string plus optional error messages.
 */
package com.ixvolix.client.model

import com.google.gson.annotations.SerializedName

class CreateOrderResponse {
    @SerializedName("status") var status: String? = null
    @SerializedName("errors") var errors: List<Error>? = null

    class Error {
        @SerializedName("message") var message: String? = null
    }
}
