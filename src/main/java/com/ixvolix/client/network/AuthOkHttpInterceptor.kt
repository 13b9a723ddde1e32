/*
 * Adds a fixed token to every request passing through an OkHttp chain.
 */
package com.ixvolix.client.network

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * The token is captured once at construction, so later changes to the stored token aren't seen
 * here.
 */
class AuthOkHttpInterceptor(private val authToken: String) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()

        // addQueryParameter appends "Token", so an existing one is kept.
        val url = original.url.newBuilder()
            .addQueryParameter("Token", authToken)
            .build()

        val requestBuilder = original.newBuilder()
            .url(url)

        val request = requestBuilder.build()

        return chain.proceed(request)
    }
}
