/*
 * Order-creation request body that Gson serializes under the snake_case names from SerializedName.
 * The init block stamps the device's current time zone ID, reads the stored payment type and sets
 * orderSource to 1. Because of this, each instance reflects the settings at the moment it was
 * constructed.
 */
package com.ixvolix.client.model

import com.google.gson.annotations.SerializedName
import com.pixplicity.easyprefs.library.Prefs
import java.util.ArrayList
import java.util.Calendar

class CreateOrderRequest {

    @SerializedName("addresses")
    var addresses = ArrayList<String>()
    @SerializedName("comment")
    var comment: String? = null
    @SerializedName("deadline")
    var deadline: String? = null
    /**
     * This stays -1 unless an estimation id is assigned before sending.
     */
    @SerializedName("order_estimation_id")
    var orderEstimationId = -1
    @SerializedName("organization_id")
    var organizationId: Int? = null
    @SerializedName("payment_type")
    var paymentType: Int
    @SerializedName("card_id")
    var paymentCardId: String? = null
    @SerializedName("geo_points")
    var geoPoints = ArrayList<String>()
    @SerializedName("service_ids")
    var serviceIds = ""
    @SerializedName("timezone")
    var timezone: String
    @SerializedName("transportation_tariffs_id")
    var transportationTariffsId = ArrayList<Int>()
    @SerializedName("order_source")
    var orderSource: Int

    init {
        timezone = Calendar.getInstance().timeZone.id
        // This falls back to 0 when "payment_type" was never saved.
        paymentType = Prefs.getInt("payment_type", 0)
        orderSource = 1
    }
}
