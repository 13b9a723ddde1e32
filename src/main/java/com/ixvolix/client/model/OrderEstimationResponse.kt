/*
 * Gson fills this from an estimation reply: a status, a list of estimations and one route.
 */
package com.ixvolix.client.model

import com.google.gson.annotations.SerializedName

class OrderEstimationResponse {
    @SerializedName("status") var status: String? = null
    @SerializedName("estimations") var estimations: List<OrderEstimation>? = null
    @SerializedName("route") var route: Route? = null
}
