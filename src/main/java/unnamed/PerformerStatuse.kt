/*
 * Gson model for a performer status record. Snake_case JSON keys map to camelCase fields. The ids
 * and the status code are integers, while the coordinates and timestamps stay strings.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class PerformerStatuse(
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("id")
    val id: Int,
    @SerializedName("latitude")
    val latitude: String,
    @SerializedName("longitude")
    val longitude: String,
    @SerializedName("order_id")
    val orderId: Int,
    @SerializedName("performer_id")
    val performerId: Int,
    @SerializedName("status")
    val status: Int,
    @SerializedName("updated_at")
    val updatedAt: String
)
