package com.ixvolix.client.enums

/**
 * Валюты.
 */
enum class Currency(val currencyChar: String = "") {

    /**
     * Рубли.
     */
    RUB("₽");


}
