/*
 * Wraps the suggestions list of a place search reply for Gson.
 */
package com.ixvolix.client.model

import com.google.gson.annotations.SerializedName

class PlacesResponse {
    @SerializedName("suggestions") var array: List<PlaceModel>? = null
}
