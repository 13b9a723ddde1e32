package com.ixvolix.client.model

/**
 * Every Trip field gets a non-null value, using empty strings or fallback labels.
 */
fun OrderModel.toTrip(tarrifs: List<TariffModel>? = listOf()) = Trip(
    id = this.id ?: 0,
    car_model = this.carModel?:"",
    tarif_name = this.tariffName
        ?: (tarrifs?.find { this.transportationTariffId == it.id }?.name ?: "Такого тарифа нет данном регионе"),
    state = when (this.paymentType) {
        0 -> "Наличные"
        1 -> "Картой"
        2 -> "Виртуальный счёт"
        3 -> "Корпоративный"
        else ->
            "Другое"
    },
    payed = this.finishedAmount?.toString() ?: "",
    attention = "",
    date = this.deadline.toString(),
    from = this.addresses?.first()?:"",
    where = this.addresses?.last() ?: "",
    comment = ""
)
