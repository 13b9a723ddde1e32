/*
 * Gson fills this from a reply that carries only a status.
 */
package com.ixvolix.client.model

import com.google.gson.annotations.SerializedName

class FavoriteResponse {
    @SerializedName("status") var status: String? = null
}
