/*
 * Gson model for a performer's name, read from keys "middleName", "name" and "surname".
 */
package unnamed

import com.google.gson.annotations.SerializedName

data class PerformerFullName(
    @SerializedName("middleName")
    val middleName: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("surname")
    val surname: String
)
