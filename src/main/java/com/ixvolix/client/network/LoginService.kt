package com.ixvolix.client.network

import com.ixvolix.ACCESS_TOKEN_KEY
import com.pixplicity.easyprefs.library.Prefs

/**
 * Сервис, предоставляющий доступ к [TaxiService]
 * Позволяет узнать, авторизованы мы или нет (параметр isLoggedIn)
 * [accessToken] - метод для получения токена */

class LoginService {

    /**
     * Built with the service, so its interceptor keeps the token stored at that moment.
     */
    private val taxiService: TaxiService = RetrofitFactory
        .getAuthorized("https://taxi-service.example/", this)
        .create(TaxiService::class.java)

    /** Метод для получения токена, который сохранился в [Prefs] */
    val accessToken: String
        get() = Prefs.getString(ACCESS_TOKEN_KEY, "")

    /** Метод для удаления сохранненый данных при вызоыне метода Prefs.clear() */
    fun logout() {
        Prefs.putString(ACCESS_TOKEN_KEY, null)
        // Wipes all stored preferences, not only the token.
        Prefs.clear()
    }

    /** Предоставляет информаци о том, авторизованы или нет. Для этого проверяем есть ли сохраненый токен. */
    val isLoggedIn: Boolean
        // An empty or absent token means logged out.
        get() = Prefs.getString(ACCESS_TOKEN_KEY, "") != ""

}
