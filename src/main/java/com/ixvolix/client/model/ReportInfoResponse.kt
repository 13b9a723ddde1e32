/*
 * Wraps a single Report under the report key for Gson decoding.
 */
package com.ixvolix.client.model

import com.google.gson.annotations.SerializedName

class ReportInfoResponse {
    @SerializedName("report") var report: Report? = null
}
