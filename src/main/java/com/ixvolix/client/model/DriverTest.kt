/*
 * Mutable holder of a title and an integer tarif; it is not a data class, so equality is by
 * reference.
 */
package com.ixvolix.client.model

class DriverTest(var title: String, var tarif: Int)
