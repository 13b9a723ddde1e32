/*
 * Sets up the application's dependency container, Firebase analytics and the Prefs store. The
 * container builds Retrofit services through RetrofitFactory against BASE_API, so the BASE_API
 * system property redirects every network binding. Callers resolve services from kodein on demand,
 * while onCreate configures the libraries once per process.
 */
package com.ixvolix.client

import android.app.Application
import android.content.Context
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.KodeinAware
import com.github.salomonbrys.kodein.bind
import com.github.salomonbrys.kodein.instance
import com.github.salomonbrys.kodein.lazy
import com.github.salomonbrys.kodein.provider
import com.github.salomonbrys.kodein.singleton
import com.ixvolix.BASE_API
import com.ixvolix.client.network.AddressesService
import com.ixvolix.client.network.LoginService
import com.ixvolix.client.network.RetrofitFactory
import com.ixvolix.client.network.TaxiPublicService
import com.ixvolix.client.network.TaxiService
import com.ixvolix.client.providers.LocationProvider
import com.google.firebase.analytics.FirebaseAnalytics
import com.pixplicity.easyprefs.library.Prefs

/**
 * Класс для инициализации основных сервисов приложения
 */

class App : Application(), KodeinAware {

    /**
     * Kodein.lazy defers building these bindings until kodein is first read.
     */
    override val kodein: Kodein by Kodein.lazy {
        bind<TaxiPublicService>() with provider { RetrofitFactory.getForLogin(BASE_API).create(TaxiPublicService::class.java) }
        bind<LoginService>() with provider { LoginService() }
        // provider creates a new Retrofit service on each lookup. instance() fetches
        // getAuthorized's second argument from this same container, matched by the type that
        // parameter expects.
        bind<TaxiService>() with provider {
            RetrofitFactory.getAuthorized(BASE_API, instance()).create(TaxiService::class.java)
        }
        bind<AddressesService>() with provider {
            RetrofitFactory.getForAddresses(BASE_API).create(AddressesService::class.java)
        }
        // singleton keeps one LocationProvider shared by every lookup, unlike the provider
        // bindings above, which each create a fresh object.
        bind<LocationProvider>() with singleton {
            LocationProvider()
        }
    }

    override fun onCreate() {
        super.onCreate()

        FirebaseAnalytics.getInstance(this)
                .setAnalyticsCollectionEnabled(true)

        Prefs.Builder()
                .setContext(this)
                .setMode(Context.MODE_PRIVATE)
                .setPrefsName(packageName)
                .setUseDefaultSharedPreference(true)
                .build()
    }
}
