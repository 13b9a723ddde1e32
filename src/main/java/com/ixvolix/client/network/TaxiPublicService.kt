package com.ixvolix.client.network

import com.ixvolix.client.model.DataResponse
import com.ixvolix.client.model.LoginResponse
import com.ixvolix.client.model.RegResponse
import io.reactivex.Observable
import java.util.HashMap
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Сервис для авторизации и регистрации
 *
 */
interface TaxiPublicService {

    /**
     * [signUpObservable] - регистрация
     */
    @FormUrlEncoded
    @POST("/api/registrationClient")
    fun signUpObservable(
        @FieldMap args: HashMap<String, Any>
    ): Observable<RegResponse>

    /**
     * [signInObservable] - авторизация
     */
    @FormUrlEncoded
    @POST("/api/authenticateClients")
    fun signInObservable(
        @Field("phone_number") phone: String,
        @Field("password") password: String
    ): Observable<LoginResponse>

    /**
     * [requestSMSCodeClient] - запрос кода с помощью СМС, который приходит на номер телефона
     */
    @GET("/api/requestSMSCodeClient")
    fun requestSMSCodeClient(@Query("phone_number") phone: String): Observable<DataResponse>

    /**
     * [resetPassword] - Сброс пароля
     */
    @FormUrlEncoded
    @POST("/api/resetPassword")
    fun resetPassword(
        @Field("token") token: String,
        @Field("new_password") newPassword: String
    ): Observable<DataResponse>

    /** [forgotPassword] - Забыл пароль */
    @GET("/api/forgotPassword")
    fun forgotPassword(@Query("phone_number") phone: String): Observable<DataResponse>

}
