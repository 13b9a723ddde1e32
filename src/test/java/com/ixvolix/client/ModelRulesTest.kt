/*
 * Plain JUnit checks that orders and order info become trips with the right labels. They also
 * check that payment types describe themselves. Tariff names come from the passed tariff list or
 * the order's own name. Payment labels come from the numeric payment type.
 */
package com.ixvolix.client

import com.google.gson.Gson
import com.ixvolix.client.adapters.PaymentType
import com.ixvolix.client.model.Card
import com.ixvolix.client.model.OrderModel
import com.ixvolix.client.model.TariffModel
import com.ixvolix.client.model.toTrip
import org.junit.Assert.assertEquals
import org.junit.Test
import unnamed.OrderInfo
import unnamed.toTrip

class ModelRulesTest {

    @Test
    fun anOrderBecomesATripWithItsLabels() {
        // Only tariff 2 is known, so any other tariff id falls back to a fixed text.
        val tariffs = listOf(TariffModel().apply { id = 2; name = "Комфорт" })
        val order = OrderModel().apply {
            id = 7; transportationTariffId = 2; paymentType = 1; finishedAmount = 320
            // With three addresses, the trip takes the first as start and the last as end,
            // skipping the middle one.
            addresses = arrayListOf("Тверская улица, 1", "Покровка, 3", "улица Арбат, 10"); deadline = "2026-12-01 10:00:00"
        }
        val trip = order.toTrip(tariffs)
        // paymentType 1 gives "Картой", the sum is finishedAmount as text, and tripTime is the
        // deadline string unchanged.
        assertEquals(listOf("Комфорт", "Картой", "320", "Тверская улица, 1", "улица Арбат, 10", "2026-12-01 10:00:00", 7),
            listOf(trip.tripClass, trip.paymentWay, trip.sum, trip.start, trip.end, trip.tripTime, trip.tripID))
        // apply changes the same order each time, so every later check inherits the earlier
        // changes; 9 is an unlisted type and gives "Другое".
        assertEquals(listOf("Наличные", "Картой", "Виртуальный счёт", "Корпоративный", "Другое"),
            listOf(0, 1, 2, 3, 9).map { type -> order.apply { paymentType = type }.toTrip(tariffs).paymentWay })
        assertEquals("Такого тарифа нет данном регионе", order.apply { transportationTariffId = 5 }.toTrip(tariffs).tripClass)
        // A set tariffName wins over the id lookup, even though id 5 is still unknown here.
        assertEquals("Эконом", order.apply { tariffName = "Эконом" }.toTrip(tariffs).tripClass)
        // Empty addresses give empty start and end texts.
        val noAddresses = order.apply { addresses = arrayListOf() }.toTrip(tariffs)
        assertEquals(listOf("", ""), listOf(noAddresses.start, noAddresses.end))
    }

    @Test
    fun anOrderInfoBecomesATripWithTheCarAndOneAddressAsBothEnds() {
        // The JSON holds one address, so it becomes both the start and the end.
        val info = Gson().fromJson("""{"id":9,"transportation_tariff_name":"Бизнес","car_mark":"Toyota","car_model":"Camry",
            "car_state_number":"Е789КХ77","addresses":["Курский вокзал"],"created_at":"2026-12-01 09:00:00","deadline":"2026-12-01 09:30:00",
            "payment_type":3,"trip_cost":640,"finished_at":"2026-12-01 10:05:00"}""", OrderInfo::class.java)
        val trip = info.toTrip()
        // The car text joins mark, model and plate with spaces; payment_type 3 gives
        // "Корпоративный" and the sum is trip_cost as text.
        assertEquals(listOf(9, "Бизнес", "Toyota Camry Е789КХ77", "Курский вокзал", "Курский вокзал", "Корпоративный", "640", "2026-12-01 09:30:00", "2026-12-01 10:05:00"),
            listOf(trip.tripID, trip.tripClass, trip.model, trip.start, trip.end, trip.paymentWay, trip.sum, trip.tripTime, trip.finishedAt))
    }

    @Test
    fun paymentTypesDescribeThemselves() {
        assertEquals("У вас 150 бонусов", PaymentType.Virtual(150).describe)
        assertEquals("4276 **** 1234", PaymentType.BankCard(Card("c1", "4276 **** 1234", "12/29")).describe)
        assertEquals("Организация оплатит расходы", PaymentType.Organization(4).describe)
        assertEquals(listOf("Наличными", "По карте", "Оплата бонусами", "Корпоративная"),
            listOf(PaymentType.Cash(), PaymentType.BankCard(Card("c1", "", "")), PaymentType.Virtual(0), PaymentType.Organization(1)).map { it.tittle })
    }
}
