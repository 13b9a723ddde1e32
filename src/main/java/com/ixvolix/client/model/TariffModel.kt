/*
 * Gives Gson a target for one tariff object in a JSON reply, reached through
 * TariffsResponse.tariffs. Each property is matched to its snake_case key by @SerializedName, so
 * the Kotlin names can be renamed freely but the annotation strings must match the server. Every
 * property is nullable and starts as null, so any key the reply omits stays null and readers must
 * handle that. Cost fields come in three parallel sets: unprefixed, night_ and weekend_.
 */
package com.ixvolix.client.model

import com.google.gson.annotations.SerializedName

/**
 * Every property has a default and the class declares no constructor, so Kotlin provides a
 * no-argument constructor, and Gson builds instances through it, which keeps those null defaults.
 */
class TariffModel {

    /**
     * Nullable Int: a missing or null key leaves null, and a non-numeric value makes parsing fail.
     */
    @SerializedName("id")
    var id: Int? = null

    @SerializedName("min_cost")
    var minCost: Int? = null

    /**
     * Night variants of the unprefixed fields that start at outdoor_zone_cost_kilometer; the class
     * holds all sets side by side and does not choose between them.
     */
    @SerializedName("night_min_cost")
    var nightMinCost: Int? = null

    @SerializedName("night_outdoor_zone_cost_kilometer")
    var nightOutdoorZoneCostKilometer: Int? = null

    @SerializedName("night_outdoor_zone_cost_minute")
    var nightOutdoorZoneCostMinute: Int? = null

    @SerializedName("night_perform_cost_kilometer")
    var nightPerformCostKilometer: Int? = null

    @SerializedName("night_perform_cost_minute")
    var nightPerformCostMinute: Int? = null

    @SerializedName("night_perform_free_kilometers")
    var nightPerformFreeKilometers: Int? = null

    @SerializedName("night_perform_free_minutes")
    var nightPerformFreeMinutes: Int? = null

    @SerializedName("night_transmit_car_free_kilometers")
    var nightTransmitCarFreeKilometers: Int? = null

    @SerializedName("night_transmit_car_free_minutes")
    var nightTransmitCarFreeMinutes: Int? = null

    @SerializedName("night_transmit_car_kilometer_cost")
    var nightTransmitCarKilometerCost: Int? = null

    @SerializedName("night_transmit_car_minute_cost")
    var nightTransmitCarMinuteCost: Int? = null

    @SerializedName("night_waiting_cost_minutes")
    var nightWaitingCostMinutes: Int? = null

    @SerializedName("night_waiting_free_minutes")
    var nightWaitingFreeMinutes: Int? = null

    /**
     * Unprefixed set, with min_cost at the top as its minimum; the night_ and weekend_ keys repeat
     * these names.
     */
    @SerializedName("outdoor_zone_cost_kilometer")
    var outdoorZoneCostKilometer: Int? = null

    @SerializedName("outdoor_zone_cost_minute")
    var outdoorZoneCostMinute: Int? = null

    @SerializedName("perform_cost_kilometer")
    var performCostKilometer: Int? = null

    @SerializedName("perform_cost_minute")
    var performCostMinute: Int? = null

    @SerializedName("perform_free_kilometers")
    var performFreeKilometers: Int? = null

    @SerializedName("transmit_car_free_kilometers")
    var transmitCarFreeKilometers: Int? = null

    @SerializedName("transmit_car_free_minutes")
    var transmitCarFreeMinutes: Int? = null

    @SerializedName("transmit_car_kilometer_cost")
    var transmitCarKilometerCost: Int? = null

    @SerializedName("transmit_car_minute_cost")
    var transmitCarMinuteCost: Int? = null

    /**
     * Links the tariff to a zone by id only; zoneName below carries the readable name from the
     * same reply.
     */
    @SerializedName("transportation_zones_id")
    var transportationZonesId: Int? = null

    @SerializedName("waiting_cost_minutes")
    var waitingCostMinutes: Int? = null

    @SerializedName("waiting_free_minutes")
    var waitingFreeMinutes: Int? = null

    @SerializedName("weekend_min_cost")
    var weekendMinCost: Int? = null

    @SerializedName("weekend_outdoor_zone_cost_kilometer")
    var weekendOutdoorZoneCostKilometer: Int? = null

    @SerializedName("weekend_outdoor_zone_cost_minute")
    var weekendOutdoorZoneCostMinute: Int? = null

    @SerializedName("weekend_perform_cost_kilometer")
    var weekendPerformCostKilometer: Int? = null

    @SerializedName("weekend_perform_cost_minute")
    var weekendPerformCostMinute: Int? = null

    @SerializedName("weekend_perform_free_kilometers")
    var weekendPerformFreeKilometers: Int? = null

    @SerializedName("weekend_perform_free_minutes")
    var weekendPerformFreeMinutes: Int? = null

    @SerializedName("weekend_transmit_car_free_kilometers")
    var weekendTransmitCarFreeKilometers: Int? = null

    @SerializedName("weekend_transmit_car_free_minutes")
    var weekendTransmitCarFreeMinutes: Int? = null

    @SerializedName("weekend_transmit_car_kilometer_cost")
    var weekendTransmitCarKilometerCost: Int? = null

    @SerializedName("weekend_transmit_car_minute_cost")
    var weekendTransmitCarMinuteCost: Int? = null

    @SerializedName("weekend_waiting_cost_minutes")
    var weekendWaitingCostMinutes: Int? = null

    @SerializedName("weekend_waiting_free_minutes")
    var weekendWaitingFreeMinutes: Int? = null

    @SerializedName("zone_name")
    var zoneName: String? = null

    @SerializedName("name")
    var name: String? = null

    @SerializedName("description")
    var description: String? = null

    /**
     * Read as a number rather than a Boolean, so the reply must send a numeric value for this key.
     */
    @SerializedName("available")
    var available: Int? = null

    /**
     * Timestamps stay as the raw strings from the reply; no date parsing happens in this class.
     */
    @SerializedName("created_at")
    var createdAt: String? = null

    @SerializedName("updated_at")
    var updatedAt: String? = null
}
