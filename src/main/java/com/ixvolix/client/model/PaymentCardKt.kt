package com.ixvolix.client.model

/**
 * Null fields become empty strings. The arguments are positional, so their order must follow
 * Card's constructor.
 */
fun PaymentCard.toCard() = Card(
    this.cardId ?: "",
    this.pan ?: "",
    this.expDate ?: ""
)
