/*
 * Gson reads a point from lat and lon; missing keys leave 0.0.
 */
package com.ixvolix.client.model

import com.google.gson.annotations.SerializedName

class Geo {
    @SerializedName("lat") var lat: Double = 0.0
    @SerializedName("lon") var lon: Double = 0.0
}
