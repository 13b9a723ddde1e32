/*
 * Declares Retrofit endpoints for address lookups; each call sends a token and a single "query"
 * parameter and returns an RxJava Observable of the parsed list.
 */
package com.ixvolix.client.network

import io.reactivex.Observable
import java.util.ArrayList
import retrofit2.http.GET
import retrofit2.http.Query

interface AddressesService {

    @GET("/api/client/autocomplete")
    fun getAutocompleteAddress(
        @Query("token") token: String,
        @Query("query") address: String): Observable<ArrayList<String>>

    /**
     * The type argument goes under the same "query" key as the other calls.
     */
    @GET("/api/client/getLastAddresses")
    fun getLastAdresses(
        @Query("token") token: String,
        @Query("query") type: String): Observable<ArrayList<String>>

    @GET("/api/client/getAddressByPoint")
    fun getAddressByPoint(
        @Query("token") token: String,
        @Query("query") coordinates: String): Observable<ArrayList<String>>

    /**
     * Emits Double values rather than strings.
     */
    @GET("/api/client/getPointByAddress")
    fun getPointByAddress(
        @Query("token") token: String,
        @Query("query") adress: String): Observable<ArrayList<Double>>

}
