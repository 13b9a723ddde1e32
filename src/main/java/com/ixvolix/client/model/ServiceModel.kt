/*
 * A service with an id, name and price, as Gson reads it; each field may be null.
 */
package com.ixvolix.client.model

import com.google.gson.annotations.SerializedName

class ServiceModel {
    @SerializedName("id") var id: Int? = null
    @SerializedName("name") var name: String? = null
    @SerializedName("price") var price: Int? = null
}
