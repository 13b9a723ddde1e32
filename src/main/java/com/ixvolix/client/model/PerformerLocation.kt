/*
 * Gson reads a performer's position here; latitude, longitude and bearing arrive as strings, not
 * numbers.
 */
package com.ixvolix.client.model

import com.google.gson.annotations.SerializedName

class PerformerLocation {
    @SerializedName("latitude") var latitude: String? = null
    @SerializedName("longitude") var longitude: String? = null
    @SerializedName("bearing") var bearing: String? = null
}
