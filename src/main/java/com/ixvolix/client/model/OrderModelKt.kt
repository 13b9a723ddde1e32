package com.ixvolix.client.model

/**
 * Every Trip field gets a non-null value, using empty strings or fallback labels.
 */
fun OrderModel.toTrip(tarrifs: List<TariffModel>? = listOf()) = Trip(
    tripID = this.id ?: 0,
    model = this.carModel?:"",
    tripClass = this.tariffName
        ?: (tarrifs?.find { this.transportationTariffId == it.id }?.name ?: "Такого тарифа нет данном регионе"),
    paymentWay = when (this.paymentType) {
        0 -> "Наличные"
        1 -> "Картой"
        2 -> "Виртуальный счёт"
        3 -> "Корпоративный"
        else ->
            "Другое"
    },
    sum = this.finishedAmount?.toString() ?: "",
    createdAt = this.orderDate ?: "",
    finishedAt = "",
    tripTime = this.deadline ?: "",
    start = this.addresses?.firstOrNull()?:"",
    end = this.addresses?.lastOrNull() ?: ""
)
