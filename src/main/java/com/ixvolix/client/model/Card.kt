/*
 * Immutable card value whose data-class equality compares the ID, number and date strings.
 */
package com.ixvolix.client.model

data class Card(val cardID: String, val number: String, val date: String)
