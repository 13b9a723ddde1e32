/*
 * Wraps an optional File, serialized under the "file" key and null until assigned.
 */
package com.ixvolix.client.model

import com.google.gson.annotations.SerializedName
import java.io.File

class ImageModel {
    @SerializedName("file")
    var image: File? = null

}
