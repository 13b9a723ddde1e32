/*
 * Models the payment options as a closed set of subclasses, so a `when` over the type can be
 * exhaustive. Each subclass supplies default resource ids for the shared icon color and drawable,
 * plus a default title. The card, bonus and organization variants add their own data and a
 * description string, while the cash variant carries only the shared fields.
 */
package com.ixvolix.client.adapters

import com.ixvolix.client.R
import com.ixvolix.client.model.Card

/**
 * iconColor and iconDrawable hold resource ids, as the R.color and R.drawable defaults show, not
 * resolved colors or drawables.
 */
sealed class PaymentType(
    val iconColor: Int,
    val iconDrawable: Int,
    val tittle: String,

    ) {

    class Cash( //Вид платежа : наличные
        tittle: String = "Наличными",
        iconColor: Int = R.color.cash_tint_color,
        iconDrawable: Int = R.drawable.ic_payment_cash
    ) : PaymentType(iconColor, iconDrawable, tittle)

    class BankCard(//Вид платежа : банковская карта
        val card: Card,
        tittle: String = "По карте",
        val describe: String = card.number,
        iconColor: Int = R.color.card_tint_color,
        iconDrawable: Int = R.drawable.ic_payment_card
    ) : PaymentType(iconColor, iconDrawable, tittle)

    class Virtual(//Вид платежа : с бонусного счета
        val accountValue: Int,
        tittle: String = "Оплата бонусами",
        val describe: String = "У вас $accountValue бонусов",
        iconColor: Int = R.color.virtual_tint_color,
        iconDrawable: Int = R.drawable.ic_payment_bonus
    ) : PaymentType(iconColor, iconDrawable, tittle)

    class Organization(//Вид платежа : заказ будет оплачен организацией
        val organizationID: Int,
        tittle: String = "Корпоративная",
        val describe: String = "Организация оплатит расходы",
        iconColor: Int = R.color.organization_tint_color,
        iconDrawable: Int = R.drawable.ic_payment_corporative
    ) : PaymentType(iconColor, iconDrawable, tittle)

}
