/*
 * Holds a route polyline as a list of coordinate arrays, one array per point.
 */
package com.ixvolix.client.model

import com.google.gson.annotations.SerializedName

class Route {
    @SerializedName("route_polyline") var routePolyline: ArrayList<Array<Double>>? = null
}
