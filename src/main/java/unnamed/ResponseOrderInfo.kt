package unnamed

import com.ixvolix.client.model.Trip

fun OrderInfo.toTrip(): Trip {
    // Any code outside 0–3 maps to the catch-all label.
    val paymentTypeString = when (paymentType) {
        0 -> "Наличные"
        1 -> "Картой"
        2 -> "Виртуальный счёт"
        3 -> "Корпоративный"
        else -> "Другое"
    }
    // Empty addresses give empty start and end; a single address becomes both start and end.
    return Trip(
        tripID = id,
        tripClass = transportationTariffName,
        model = "$carMark $carModel $carStateNumber",
        start = addresses.firstOrNull() ?: "",
        end = addresses.lastOrNull() ?: "",
        createdAt = createdAt,
        tripTime = deadline,
        paymentWay = paymentTypeString,
        sum = tripCost.toString(),
        finishedAt = finishedAt
    )
}
