/*
 * Holds one performer's record as Gson decodes it, covering identity, status, rating, car and
 * tariff. Every field is nullable, so a key absent from the JSON leaves it null.
 */
package com.ixvolix.client.model

import com.google.gson.annotations.SerializedName

class PerformerModel {
    @SerializedName("full_name") var name: String? = null
    @SerializedName("status") var status: Int? = null
    /**
     * The distance arrives as text, not as a number.
     */
    @SerializedName("distance") var distance: String? = null
    @SerializedName("rating") var rating: Double? = null
    @SerializedName("mark") var mark: String? = null
    @SerializedName("model") var model: String? = null
    @SerializedName("color_car") var colorCar: String? = null
    @SerializedName("state_number") var stateNumber: String? = null
    @SerializedName("performer_id") var performerId: Int? = null
    @SerializedName("tariff_name") var tariffName: String? = null
    @SerializedName("transportation_tariff_id") var transportationTariffId: Int? = null
}
