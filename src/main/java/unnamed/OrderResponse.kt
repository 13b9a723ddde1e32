/*
 * Gson model pairing the nested "order_info" object with a "status" string.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class OrderResponse(
    @SerializedName("order_info")
    val orderInfo: OrderInfo,
    @SerializedName("status")
    val status: String
)
