/*
 * Gson maps JSON keys "lat" and "lon" to coordinates kept as strings.
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class GeoPoint(
    @SerializedName("lat")
    val lat: String,
    @SerializedName("lon")
    val lon: String
)
