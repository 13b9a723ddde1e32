/*
 * Gson fills this from a reply holding a status and a message.
 */
package com.ixvolix.client.model

import com.google.gson.annotations.SerializedName

class DataResponse {
    @SerializedName("status") var status: String? = null
    @SerializedName("message") var message: String? = null
}
