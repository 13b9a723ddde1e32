/*
 * Wraps the list of Report entries under the reports key for Gson.
 */
package com.ixvolix.client.model

import com.google.gson.annotations.SerializedName

class ReportsResponse {
    @SerializedName("reports") var reports: ArrayList<Report>? = null
}
