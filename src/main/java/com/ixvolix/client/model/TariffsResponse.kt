/*
 * Holds a status string and a tariff list, empty unless the reply supplies one.
 */
package com.ixvolix.client.model

import com.google.gson.annotations.SerializedName

class TariffsResponse {

    @SerializedName("status")
    var status: String? = null

    @SerializedName("tariffs")
    var tariffs: List<TariffModel> = emptyList()
}
