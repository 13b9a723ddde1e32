package com.ixvolix.client.network

import com.ixvolix.ACCESS_TOKEN_KEY
import com.pixplicity.easyprefs.library.Prefs

/**
 * Сервис, предоставляющий доступ к [TaxiService]
 * Позволяет узнать, авторизованы мы или нет (параметр isLoggedIn)
 * [getAccessToken] - метод для получения токена */

class LoginService {

    /**
     * Built with the service, so its interceptor keeps the token stored at that moment.
     */
    private val taxiService: TaxiService = RetrofitFactory
        .getAuthorized("https://taxi-service.example/", this)
        .create(TaxiService::class.java)

    /** Метод для получения токена, который сохранился в [Prefs] */
    fun getAccessToken(): String = Prefs.getString(ACCESS_TOKEN_KEY, "")

    /** [getAccessToken] in property form, as most callers read it. */
    val accessToken: String
        @JvmName("accessTokenProperty") get() = getAccessToken()

    /** Метод для удаления сохранненый данных при вызоыне метода Prefs.clear() */
    fun logout() {
        Prefs.putString(ACCESS_TOKEN_KEY, null)
        // Wipes all stored preferences, not only the token.
        Prefs.clear()
    }

    /** Предоставляет информаци о том, авторизованы или нет. Для этого проверяем есть ли сохраненый токен. */
    fun isLoggedIn(): Boolean {
        // An empty or absent token means logged out.
        return Prefs.getString(ACCESS_TOKEN_KEY, "") != ""
    }

    /** [isLoggedIn] in property form, as MainActivity reads it. */
    val isLoggedIn: Boolean
        @JvmName("isLoggedInProperty") get() = isLoggedIn()

}
