/*
 * Data class holding only a name, so two friends with equal names compare equal.
 */
package com.ixvolix.client.model

data class Friend(
    val name: String
)
