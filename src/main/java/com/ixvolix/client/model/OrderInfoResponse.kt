/*
 * Gson fills this from a reply whose order_info key holds one order.
 */
package com.ixvolix.client.model

import com.google.gson.annotations.SerializedName

class OrderInfoResponse {
    @SerializedName("order_info") var orderInfo: OrderModel? = null
}
