/*
 * Talks to the test backend to check how the Retrofit clients treat the access token. The HTTP log
 * masks the password and the token in URLs, form bodies and JSON. Only authorized clients add a
 * Token query parameter, and only once even when built twice. The auth interceptor adds its token
 * beside an existing lowercase token parameter.
 */
package com.ixvolix.client

import com.ixvolix.ACCESS_TOKEN_KEY
import com.ixvolix.client.network.AuthOkHttpInterceptor
import com.ixvolix.client.network.LoginService
import com.ixvolix.client.network.RetrofitFactory
import com.ixvolix.client.network.TaxiPublicService
import com.ixvolix.client.network.TaxiService
import com.pixplicity.easyprefs.library.Prefs
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger

@RunWith(RobolectricTestRunner::class)
class NetworkRulesTest {

    @Test
    fun theLogMasksPasswordsAndTokensInUrlsFormsAndJson() {
        val logged = mutableListOf<String>()
        val handler = object : Handler() {
            override fun publish(record: LogRecord) { logged.add(record.message) }
            override fun flush() {}
            override fun close() {}
        }
        // The handler sits on the root java.util.logging logger, so it captures every message the
        // clients log there.
        Logger.getLogger("").addHandler(handler)
        try {
            val phone = "79005554433"
            AppRun.api("api/requestSMSCodeClient?phone_number=$phone")
            val code = AppRun.backend.smsCode(phone)
            val public = RetrofitFactory.getForLogin(AppRun.backend.url()).create(TaxiPublicService::class.java)
            // Signs in with the SMS code the backend issued for this phone, sending the password
            // in a form body.
            val token = public.signInObservable(phone, code).blockingFirst().token!!
            // The token goes into the getInfo URL, where the log must mask it.
            RetrofitFactory.getAuthorized(AppRun.backend.url(), LoginService()).create(TaxiService::class.java).getUserInfo(token).blockingFirst()

            val log = logged.joinToString("\n")
            // Neither the raw code nor the raw token may appear anywhere in the log.
            assertFalse(log.contains(code) || log.contains(token))
            assertTrue(log.contains("password=***"))
            assertTrue(log.contains("\"token\":\"***\""))
            assertTrue(log.contains("getInfo?token=***"))
        } finally {
            // Removed in finally so that later tests do not feed this handler.
            Logger.getLogger("").removeHandler(handler)
        }
    }

    @Test
    fun onlyAuthorizedClientsCarryTheTokenAndOnce() {
        Prefs.putString(ACCESS_TOKEN_KEY, "abc")
        val url = AppRun.backend.url()
        // A first build happens beforehand, so a second one must not add the token twice.
        RetrofitFactory.getAuthorized(url, LoginService())
        val authorized = RetrofitFactory.getAuthorized(url, LoginService()).callFactory() as OkHttpClient
        val public = RetrofitFactory.getForLogin(url).callFactory() as OkHttpClient
        // networkResponse holds the request as actually sent, after all interceptors, so it shows
        // every added Token.
        fun tokens(client: OkHttpClient) = client.newCall(Request.Builder().url(url + "api/client/getInfo").build()).execute()
            .use { it.networkResponse!!.request.url.queryParameterValues("Token") }
        assertEquals(listOf("abc"), tokens(authorized))
        assertEquals(listOf<String>(), tokens(public))
    }

    @Test
    fun theAuthInterceptorAddsItsTokenToEveryRequest() {
        // Touching backend starts it and sets BASE_API before its URL is used.
        AppRun.backend
        val client = OkHttpClient.Builder().addInterceptor(AuthOkHttpInterceptor("abc")).build()
        // The lowercase token=x is a different parameter, because query names are case-sensitive.
        val response = client.newCall(Request.Builder().url(AppRun.backend.url() + "api/client/getInfo?token=x").build()).execute()
        response.close()
        // response.request is the request after the interceptor ran, so it carries Token while
        // keeping token.
        assertEquals("abc", response.request.url.queryParameter("Token"))
        assertEquals("x", response.request.url.queryParameter("token"))
    }
}
