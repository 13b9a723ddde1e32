/*
 * Gson model of a trip cost estimate: client and organization amounts, promo discount, estimate,
 * final trip cost and the tariff id. Every field stays null when absent from the response.
 */
package com.ixvolix.client.model

import com.google.gson.annotations.SerializedName

class OrderEstimation {
    @SerializedName("client_amount")
    var clientAmount: Int? = null
    @SerializedName("discount_by_promo")
    var discountByPromo: Int? = null
    @SerializedName("estimate")
    var estimate: Int? = null
    @SerializedName("id")
    var id: Int? = null
    @SerializedName("organization_amount")
    var organizationAmount: Int? = null
    @SerializedName("result_trip_cost")
    var resultTripCost: Int? = null
    @SerializedName("transportation_tariff_id")
    var transportationTariffId: Int? = null
}
