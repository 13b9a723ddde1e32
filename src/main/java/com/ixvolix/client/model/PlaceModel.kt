/*
 * Holds one place suggestion as Gson decodes it: its short and unrestricted text values plus its
 * coordinates.
 */
package com.ixvolix.client.model

import com.google.gson.annotations.SerializedName

class PlaceModel {
    @SerializedName("value") var value: String? = null
    @SerializedName("unrestricted_value") var unrestrictedValue: String? = null
    @SerializedName("data") var info: PlaceInfoModel? = null
}
