/*
 * Gson model carrying a single status flag, which starts as false.
 */
package com.ixvolix.client.model

import com.google.gson.annotations.SerializedName

class DataBooleanResponse {
    @SerializedName("status")
    var status: Boolean? = false
}
