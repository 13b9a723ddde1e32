/*
 * Gson model for one point of a performer's path: timestamp, coordinates as strings, and an
 * integer speed.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class PerformerPath(
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("latitude")
    val latitude: String,
    @SerializedName("longitude")
    val longitude: String,
    @SerializedName("speed")
    val speed: Int
)
