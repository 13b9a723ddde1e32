/*
 * Holds a status string and an order list; the list starts empty, so it is not null when the key
 * is missing.
 */
package com.ixvolix.client.model

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

class LastOrdersResponse {
    @SerializedName("status")
    var status: String? = null
    @SerializedName("orders")
    var orders = ArrayList<OrderModel>()
}
