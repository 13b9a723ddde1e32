/*
 * Holds the latitude and longitude nested under a place suggestion's data key.
 */
package com.ixvolix.client.model

import com.google.gson.annotations.SerializedName

class PlaceInfoModel {
    @SerializedName("geo_lat") var geoLat: Double? = null
    @SerializedName("geo_lon") var geoLon: Double? = null
}
