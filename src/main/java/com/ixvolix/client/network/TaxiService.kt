package com.ixvolix.client.network

import com.ixvolix.client.model.CreateOrderRequest
import com.ixvolix.client.model.CreateOrderResponse
import com.ixvolix.client.model.DataBooleanResponse
import com.ixvolix.client.model.DataResponse
import com.ixvolix.client.model.FavoriteResponse
import com.ixvolix.client.model.ImageModel
import com.ixvolix.client.model.InitPaymentResponse
import com.ixvolix.client.model.LastOrdersResponse
import com.ixvolix.client.model.OrderEstimationResponse
import com.ixvolix.client.model.OrderInfoResponse
import com.ixvolix.client.model.PaymentResponse
import com.ixvolix.client.model.Promocode
import com.ixvolix.client.model.ReportInfoResponse
import com.ixvolix.client.model.ReportsResponse
import com.ixvolix.client.model.ServiceModel
import com.ixvolix.client.model.TariffsResponse
import com.ixvolix.client.model.UserModel
import io.reactivex.Observable
import java.util.HashMap
import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import unnamed.OrderResponse

/**
 * Сервис для работы с API клиента (запросы с токеном)
 */
interface TaxiService {

    ///////////////Работа с заказами/////////////////
    /**
     * [getOrderEstimation] - получение предварительной стоимости заказа перед его оформлением
     */
    @Headers("Content-Type: application/json")
    @POST("/api/client/getOrderEstimation")
    fun getOrderEstimation(
        @Query("token") token: String,
        @Body orderRequest: CreateOrderRequest
    ): Observable<OrderEstimationResponse>

    /**
     * [getTransportationTariffs] - получение списка транспортных тарифов
     */
    @GET("api/client/getTransportationTariff")
    fun getTransportationTariffs(
        @Query("token") token: String,
        @Query("latitude") latitude: String,
        @Query("longitude") longitude: String
    ): Observable<TariffsResponse>

    /**
     * [createOrder] - создание заказа
     */
    @Headers("Content-Type: application/json")
    @POST("/api/client/createOrder")
    fun createOrder(
        @Query("token") token: String,
        @Body orderRequest: CreateOrderRequest
    ): Observable<CreateOrderResponse>

    /** [getOrderInfo] - получение информации об активном заказе */
    @GET("/api/client/getOrderInfo")
    fun getOrderInfo(@Query("token") token: String): Observable<OrderInfoResponse>

    /** [cancelOrder] - отмена заказа */
    @FormUrlEncoded
    @POST("/api/client/cancelOrder")
    fun cancelOrder(
        @Field("token") token: String,
        @Field("order_id") order_id: Int,
        @Field("reason") reason: Int
    ): Observable<DataResponse>

    /** [rateOrder] - оценка поездки */
    @FormUrlEncoded
    @POST("/api/client/rateOrder")
    fun rateOrder(
        @Field("token") token: String,
        @Field("orderId") orderId: Int,
        @Field("rating") rating: Int,
        @Field("feedback") feedback: String
    ): Observable<DataResponse>

    /** [getServices] - получение перечня для тарифов */
    @GET("/api/client/getServices")
    fun getServices(
        @Query("token") token: String,
        @Query("transportation_tariffs_id") transportationTariffsId: Int
    ): Observable<List<ServiceModel>>

    /** [getLastOrders] - получения списка заказов*/
    @GET("/api/client/getLastOrders")
    fun getLastOrders(
        @Query("token") token: String,
        @Query("start_date") startDate: String,
        @Query("end_date") endDate: String,
        @Query("type") type: Int
    ): Observable<LastOrdersResponse>

    /** [getOrderInfoById] - получение информации об одном заказе*/
    @GET("/api/client/getOrderInfo")
    fun getOrderInfoById(@Query("token") token: String, @Query("order_id") orderId: Int): Observable<OrderResponse>



    //////////////////Работа с тех поддержкой/////////////////////
    /**[getReportInfo] - Получение информации о кокретном репорте*/
    @GET("/api/client/getInfoReport")
    fun getReportInfo(
        @Query("token") token: String,
        @Query("report_id") reportId: Int
    ): Observable<ReportInfoResponse>

    /** [answerToReport] - ответить на репорт (отправить сообщние в тех поддержку)*/
    @FormUrlEncoded
    @POST("/api/client/answerReport")
    fun answerToReport(
        @Field("token") token: String,
        @Field("reports_id") reportId: Int,
        @Field("answer") answer: String
    ): Observable<DataResponse>

    /** [answerToReportWithImage] - ответить на репорт с картинкой (отправить сообщние в тех поддержку)*/
    @Multipart
    @POST("/api/client/answerReport")
    fun answerToReportWithImage(
        @Part token: MultipartBody.Part,
        @Part reportId: MultipartBody.Part,
        @Part answer: MultipartBody.Part,
        @Part image: MultipartBody.Part
    ): Observable<DataResponse>

    /** [getReports] - получить все репоты*/
    @GET("/api/client/getReports")
    fun getReports(@Query("token") token: String): Observable<ReportsResponse>

    /** [createReport] - создание репорт */
    @FormUrlEncoded
    @POST("/api/client/registerReport")
    fun createReport(
        @Field("token") token: String,
        @Field("topic") topic: String,
        @Field("text") text: String
    ): Observable<DataResponse>

    /**[createReportWithImage] - создание репорта с картинкой*/
    @Multipart
    @POST("/api/client/registerReport")
    fun createReportWithImage(
        @Part token: MultipartBody.Part,
        @Part topic: MultipartBody.Part,
        @Part text: MultipartBody.Part,
        @Part image: MultipartBody.Part
    ): Observable<DataResponse>

    /** [getMyReferrerCode] - получить реферальный код */
    @FormUrlEncoded
    @POST("/api/client/getMyReferrerCode")
    fun getMyReferrerCode(@Field("token") token: String): Observable<Promocode>

    ///////////Работа с обхектом пользователя //////////////
    /**[getUserPayments] - получение методов оплат (наличными, карта и тд)*/
    @GET("/api/client/getPaymentsMethod")
    fun getUserPayments(@Query("token") token: String): Observable<PaymentResponse>

    /**[sendFirebaseToken] - отправка пуш-токена firebase*/
    @GET("/api/client/setFirebaseToken")
    fun sendFirebaseToken(
        @Query("token") token: String,
        @Query("firebase_token") firebaseToken: String
    ): Observable<DataResponse>

    /**[uploadImage] - загрузка изображения пользователя */
    @Multipart
    @POST("/api/client/setPhotoClient")
    fun uploadImage(
        @Part token: MultipartBody.Part,
        @Part image: MultipartBody.Part
    ): Observable<DataResponse>

    /**[deleteAllFavoriteDrivers] - удалние всех водителей из избранного*/
    @FormUrlEncoded
    @POST("/api/client/deleteAllFavoritePerformers")
    fun deleteAllFavoriteDrivers(
        @Field("token") token: String
    ): Observable<DataResponse>

    /**[addDriverToFavorite] - добавить водителя в ибранное*/
    @FormUrlEncoded
    @POST("/api/client/addFavoritePerformer")
    fun addDriverToFavorite(
        @Field("token") token: String,
        @Field("performer_id") performerId: Int
    ): Observable<DataResponse>

    /**[getFavotiteList] - получение списк олюбимых водителей*/
    @GET("/api/client/getFavoritePerformers")
    fun getFavotiteList(@Query("token") token: String): Observable<FavoriteResponse>

    /**[getUserInfo] - получение информации о пользователе*/
    @GET("/api/client/getInfo")
    fun getUserInfo(@Query("token") token: String): Observable<UserModel>

    /**[updateInfo] - обновление информации о пользователе */
    @FormUrlEncoded
    @POST("/api/client/editInfo")
    fun updateInfo(@Query("token") token: String, @FieldMap args: HashMap<String, Any>): Observable<DataResponse>

    /**[getUserImage] - Получение изображения пользователя*/
    @GET("/api/client/getPhotoClient")
    fun getUserImage(@Query("token") token: String): Observable<ImageModel>

    /**[removeCard] - удаление карты у пользователя (отправляется идентификатор карты)*/
    @FormUrlEncoded
    @POST("/api/client/removeCard")
    fun removeCard(@Field("token") token: String, @Field("card_id") cardId: String): Observable<DataBooleanResponse>

    /**[deleteFavoriteDriver] - удалние водителя из избранного*/
    @FormUrlEncoded
    @POST("/api/client/deleteFavoritePerformer")
    fun deleteFavoriteDriver(@Field("token") token: String, @Field("performer_id") performerId: Int):
            Observable<DataResponse>

    /**[registerPromoCode] - регистрация промокода*/
    @FormUrlEncoded
    @POST("/api/client/registerPromoCode")
    fun registerPromoCode(@Field("token") token: String, @Field("promocode") promocode: String): Observable<DataResponse>

    /**[getPaymentMethods] - получение методов оплаты*/
    @GET("/api/client/getPaymentsMethod")
    fun getPaymentMethods(@Query("token") token: String): Observable<PaymentResponse>

    /**[registerCard] - регистрация карты*/
    @FormUrlEncoded
    @POST("/api/client/registerCard")
    fun registerCard(@Field("token") token: String): Observable<InitPaymentResponse>

    /**[createPayment] - регистрация платежа */
    @FormUrlEncoded
    @POST("/api/client/createPayment")
    fun createPayment(@Field("token") token: String, @Field("amount") amount: Int,
                      @Field("description") description: String): Observable<InitPaymentResponse>
}
