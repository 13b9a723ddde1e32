package com.ixvolix

/**
 * Константы приложения
 */

/**
 * The JVM system property BASE_API replaces it (a run here points it at the backend stand-in).
 */
val BASE_API: String = System.getProperty("BASE_API") ?: "https://ixvolix.com/"

/**
 * Renaming a key orphans any value already saved under the old name.
 */
const val MY_LATITUDE_KEY = "my_lat"
const val MY_LONGTUDE_KEY = "my_long"
const val MY_PIN_CODE_KEY = "pin_code"
const val ACCESS_TOKEN_KEY = "access_token"
