/*
 * Gson fills this from the sign-in reply: a status, a token or error text.
 */
package com.ixvolix.client.model

import com.google.gson.annotations.SerializedName

class LoginResponse {
    @SerializedName("status") var status: String? = null
    @SerializedName("token") var token: String? = null
    @SerializedName("error") var error: String? = null
}
