/*
 * Gson fills this from the registration reply, which carries only a status.
 */
package com.ixvolix.client.model

import com.google.gson.annotations.SerializedName

class RegResponse {
    @SerializedName("status") var status: String? = null
}
