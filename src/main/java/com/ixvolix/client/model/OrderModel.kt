/*
 * Holds one order as Gson decodes it from JSON through @SerializedName keys, and toTrip flattens
 * it into a Trip for display. Every field is nullable, so toTrip replaces each missing value with
 * a fallback: zero for the id, empty text for strings, and a lookup in the passed tariff list when
 * the tariff name is absent.
 */
package com.ixvolix.client.model

import com.google.gson.annotations.SerializedName
import unnamed.PerformerFullName

class OrderModel{
    @SerializedName("id") var id: Int? = null
    @SerializedName("order_date") var orderDate: String? = null
    @SerializedName("addresses") var addresses: ArrayList<String>? = null
    @SerializedName("service_ids") var serviceIds: String? = null
    @SerializedName("performer_phone_number") var performerPhoneNumber: String? = null
    @SerializedName("car_id") var carId: String? = null
    @SerializedName("car_color_car") var carColorCar: String? = null
    @SerializedName("car_mark") var carMark: String? = null
    @SerializedName("car_model") var carModel: String? = null
    @SerializedName("car_state_number") var carStateNumber: String? = null
    @SerializedName("client_full_name") var clientName: String? = null
    @SerializedName("route_polyline") var routePolyline: ArrayList<Array<Double>>? = null
    @SerializedName("performer_id") var performerId: Int? = null
    @SerializedName("performer_status") var performerStatus: Int? = null
    @SerializedName("performer_location") var performerLocation: PerformerLocation? = null
    @SerializedName("performer_full_name") var performerFullName: PerformerFullName? = null
    @SerializedName("tariff_name") var tariffName: String? = null
    @SerializedName("transportation_tariff_name") val transportationTariffName: String? = null
    @SerializedName("performer_rating") var performerRating: Double? = null
    @SerializedName("geo_points" ) var geoPoints: ArrayList<Geo>? = null
    @SerializedName("deadline") var deadline: String? = null
    @SerializedName("performer_estimate") var performerEstimate: Int? = null
    @SerializedName("rating") var rating: Int? = 0
    @SerializedName("reason") var reason: String? = null
    @SerializedName("comment") var comment: String? = null
    @SerializedName("payment_type") var paymentType: Int? = null
    @SerializedName("card_id") var paymentCardId: String? = "0"
    @SerializedName("card_pan") var paymentCardPan: String? = null
    @SerializedName("finished_amount") var finishedAmount: Int? = 0
    @SerializedName("result_trip_cost") var tripCost: Int? = 0
    @SerializedName("transportation_tariff_id") var transportationTariffId: Int? = null
    @SerializedName("trip_distance") var tripDistance: Double? = null
    @SerializedName("trip_time") var tripTime: Int? = null
}

/**
 * tripClass prefers tariffName; only when that is null does it search tarrifs for
 * transportationTariffId, so id 5 against a list holding a tariff with id 5 yields that tariff's
 * name, while no match or a null list yields the fixed fallback label. sum is "0" under the
 * default finishedAmount but "" when it is null. tripTime takes deadline, and finishedAt is always
 * empty. start and end are the first and last addresses, so a single address fills both and an
 * empty list leaves both blank.
 */
fun OrderModel.toTrip(tarrifs: List<TariffModel>? = listOf()) = Trip(
    tripID = this.id ?: 0,
    model = this.carModel?:"",
    tripClass = this.tariffName
        ?: (tarrifs?.find { this.transportationTariffId == it.id }?.name ?: "Такого тарифа нет данном регионе"),
    paymentWay = when (this.paymentType) {
        // Payment codes 0 through 3 get fixed labels; null or any other code gets the generic
        // label.
        0 -> "Наличные"
        1 -> "Картой"
        2 -> "Виртуальный счёт"
        3 -> "Корпоративный"
        else ->
            "Другое"
    },
    sum = this.finishedAmount?.toString() ?: "",
    createdAt = this.orderDate ?: "",
    finishedAt = "",
    tripTime = this.deadline ?: "",
    start = this.addresses?.firstOrNull()?:"",
    end = this.addresses?.lastOrNull() ?: ""
)
