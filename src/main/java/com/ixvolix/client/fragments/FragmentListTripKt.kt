@file:JvmName("FragmentListTripKt")

package com.ixvolix.client.fragments

/**
 * Status code passed to getLastOrders so only completed orders are returned.
 */
const val completedOrder = 2
