/*
 * Gson model of an incoming notification: message, title, an action string, an order id and the
 * performer's bearing and coordinates, all nullable. Action lists the string values the action
 * field is compared against.
 */
package com.ixvolix.client.model

import com.google.gson.annotations.SerializedName

class Notification {
    @SerializedName("message")
    var message: String? = null
    @SerializedName("title")
    var title: String? = null
    @SerializedName("action")
    var action: String? = null
    @SerializedName("orderId")
    var orderId: Int? = null
    /**
     * The short JSON keys bearing, latitude and longitude map to properties with a performer
     * prefix.
     */
    @SerializedName("bearing")
    var performerLocationBearing: Float? = null
    @SerializedName("latitude")
    var performerLocationLatitude: Double? = null
    @SerializedName("longitude")
    var performerLocationLongitude: Double? = null

    object Action {
        const val OrderCanceled = "orderCanceled"
        const val ReportChecked = "reportChecked"
        const val PerformerCompletedOrder = "performerCompletedOrder"
        const val NewAnswerReport = "newAnswerReport"
        const val PerformerLocationChanged = "performerLocationChanged"
    }
}
