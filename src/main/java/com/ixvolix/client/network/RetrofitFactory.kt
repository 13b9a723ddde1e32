/*
 * Builds Retrofit instances that share one lazily created OkHttpClient.Builder with fixed
 * timeouts, Gson conversion and RxJava2 call adapters. Each getter resets the shared builder's
 * application interceptors to one body-level logger that masks password and token values, then
 * builds a client from it. getAuthorized copies that client and adds a network interceptor that
 * appends the stored access token. Built clients keep their own interceptor lists, but the shared
 * builder changes with every later call.
 */
package com.ixvolix.client.network

import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitFactory {

    private var basicOkHttpClientBuilder: OkHttpClient.Builder? = null

    /**
     * Matches password, new_password or token pairs at the start or after ? or &, ignoring case;
     * group 1 keeps the name and "=", so "?token=abc&x=1" becomes "?token=***&x=1".
     */
    private val credentialParameter =
        Regex("(?i)((?:^|[?&])(?:new_password|password|token)=)[^&\\s]*")

    /**
     * Does the same for JSON string fields: "password": "secret" becomes "password": "***", since
     * the value ends at the next quote.
     */
    private val credentialJsonValue =
        Regex("(?i)(\"(?:new_password|password|access_token|token)\"\\s*:\\s*\")[^\"]*")

    /**
     * Query pairs are masked first, then JSON fields in that result.
     */
    private fun maskCredentials(message: String): String =
        credentialJsonValue.replace(credentialParameter.replace(message, "\$1***"), "\$1***")

    fun getForLogin(
        baseUrl: String
    ): Retrofit {
        return Retrofit.Builder()
            .client(getOkHttpClientBuilder(getLogginInterceptor()).build())
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
    }

    fun getOkHttpClientBuilder(loggingInterceptor: Interceptor? = null): OkHttpClient.Builder {
        if (basicOkHttpClientBuilder == null) {
            basicOkHttpClientBuilder = OkHttpClient.Builder()
                .connectTimeout(45, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
        }
        // Both branches clear the list, so loggers from earlier calls don't pile up; with null the
        // builder is left with no interceptors.
        if (loggingInterceptor == null) {
            basicOkHttpClientBuilder!!.interceptors().clear()
        } else {
            basicOkHttpClientBuilder!!.interceptors().clear()
            basicOkHttpClientBuilder?.addInterceptor(loggingInterceptor)
        }
        // Returns the shared instance, not a copy, so a caller's changes carry into clients built
        // later.
        return basicOkHttpClientBuilder!!
    }

    fun getLogginInterceptor(loggingInterceptor: Interceptor? = null): Interceptor {
        if (loggingInterceptor == null) {
            val interceptor = HttpLoggingInterceptor(object : HttpLoggingInterceptor.Logger {
                override fun log(message: String) {
                    // Masks each line before it reaches the default logger.
                    HttpLoggingInterceptor.Logger.DEFAULT.log(maskCredentials(message))
                }
            })
            // BODY logs headers and bodies, which is why the masking above is applied.
            interceptor.level = HttpLoggingInterceptor.Level.BODY
            return interceptor
        } else {
            return loggingInterceptor
        }

    }

    /**
     * Создание retrofit
     * @param baseUrl URL
     */
    fun getForAddresses(
        baseUrl: String
    ): Retrofit {
        return Retrofit.Builder()
            .client(getOkHttpClientBuilder(getLogginInterceptor()).build())
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
    }

    /**
     * The auth interceptor goes on this client's own copy of the shared builder, so other clients
     * get no token; a non-null argument passes through getLogginInterceptor unchanged.
     */
    fun getAuthorized(baseUrl: String, loginService: LoginService): Retrofit {
        // К копии билдера добавляется сетевой интерцептор AuthOkHttpInterceptor,
        // который добавляет токен к запросам
        val authorizedBuilder = getOkHttpClientBuilder(getLogginInterceptor()).build().newBuilder()
            .addNetworkInterceptor(
            getLogginInterceptor(
                AuthOkHttpInterceptor(
                    loginService.accessToken
                )
            )
        )
        return Retrofit.Builder()
            .client(authorizedBuilder.build())
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
    }


}
